/*
 * Declares the one callback that restarts a screen's inactivity timer.
 */
package com.QuanoTra.MNStd;

/**
 * A settings screen whose inactivity timer its widgets restart while they are used.
 */
public interface SettingsHost {
    void resetInactivityTimer();
}
