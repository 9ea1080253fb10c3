/*
 * On click, closes the dialog first and then asks SettingsActivity to send the support email
 * through its static appContext, which must be set by then.
 */
package com.QuanoTra.MNStd;

import android.content.DialogInterface;

/**
 * The About dialog's button that writes to support.
 */
public final class SendEmailListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SettingsActivity.sendSupportEmail(SettingsActivity.appContext);
    }
}
