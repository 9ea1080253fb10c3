package com.QuanoTra.MNStd;

/**
 * This deprecated interface declares no members.
 */
@Deprecated
public interface Marker2 {
}
