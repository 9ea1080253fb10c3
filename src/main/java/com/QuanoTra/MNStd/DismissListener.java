/*
 * Clears the static SettingsActivity.aboutDialog field whenever the dialog this listener is
 * attached to is dismissed.
 */
package com.QuanoTra.MNStd;

import android.content.DialogInterface;

/**
 * Forgets the About dialog once it closes, so it can be opened again.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        SettingsActivity.aboutDialog = null;
    }
}
