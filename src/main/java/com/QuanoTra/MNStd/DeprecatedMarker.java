/*
 * Deprecated interface that declares no members and only extends LegacyMarker2.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface DeprecatedMarker extends LegacyMarker2 {
}
