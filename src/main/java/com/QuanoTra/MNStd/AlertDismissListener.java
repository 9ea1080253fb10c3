/*
 * When any dialog it is attached to is dismissed, sets the static MNLogInIMEPref.alertDialog
 * reference to null, so that dialog is no longer held.
 */
package com.QuanoTra.MNStd;

import android.content.DialogInterface;

import com.QuanoTra.MNLogInKeyboard.MNLogInIMEPref;

/**
 * Forgets the keyboard-selection alert once it is dismissed, so a later check can show it again.
 */
public final class AlertDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        MNLogInIMEPref.alertDialog = null;
    }
}
