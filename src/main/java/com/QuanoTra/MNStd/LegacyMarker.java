package com.QuanoTra.MNStd;

/**
 * Has no members; implementing it only tags a type.
 */
@Deprecated
public interface LegacyMarker {
    // NO methods, just a marker interface.
}
