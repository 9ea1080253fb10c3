/*
 * An empty, deprecated marker interface with no members.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface LegacyMarker4 {
	
}
