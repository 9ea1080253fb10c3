/*
 * Marker type that only inherits PreferenceListener and adds no members.
 */
package com.QuanoTra.MNStd;

@Deprecated
public interface LegacyPreference extends PreferenceListener {
}
