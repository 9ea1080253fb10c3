/*
 * Static window state shared between the input method and the settings screens. bindWindowToken
 * stores a new token and clears the finished flag. onVisibilityChanged records the hidden state
 * and which screen is showing.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.os.IBinder;

/**
 * What the input method and the settings screens last reported about their windows: whether the
 * input view was finished, the window token of the input view, and whether a settings screen is
 * hidden (null while it is shown).
 */
public final class ImeLayoutUtil {
    public static boolean inputFinished;
    public static IBinder windowToken;
    public static Context visibleScreen;
    public static Boolean screenHidden;

    public static void setInputFinished(Context service, boolean finished) {
        inputFinished = finished;
    }

    public static void bindWindowToken(Context service, IBinder token) {
        // A newly bound token always starts with the input marked as not finished.
        inputFinished = false;
        windowToken = token;
    }

    /**
     * Null hidden makes screen the visible one. A non-null value clears visibleScreen only if it
     * is that same screen, so a hide reported by another screen leaves the current one in place.
     * screenHidden is always overwritten, whichever screen reports.
     */
    public static void onVisibilityChanged(Context screen, Boolean hidden) {
        screenHidden = hidden;
        if (hidden == null) {
            visibleScreen = screen;
        } else if (visibleScreen == screen) {
            visibleScreen = null;
        }
    }
}
