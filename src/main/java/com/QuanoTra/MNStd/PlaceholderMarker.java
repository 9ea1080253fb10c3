/*
 * Empty interface with no members and no supertypes.
 */
package com.QuanoTra.MNStd;

public interface PlaceholderMarker {

}
