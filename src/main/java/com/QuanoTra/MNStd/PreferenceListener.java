package com.QuanoTra.MNStd;

/**
 * Hears of a preference.
 */
@Deprecated
public interface PreferenceListener {
}
