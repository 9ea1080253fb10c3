/*
 * On any button click, dismisses the alert dialog held in MNLogInIMEPref's static field and sets
 * that field to null; when the field is already null, the click does nothing.
 */
package com.QuanoTra.MNStd;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.QuanoTra.MNLogInKeyboard.MNLogInIMEPref;

/**
 * Dismisses and clears the shared preference-screen alert dialog.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog alertDialog = MNLogInIMEPref.alertDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            MNLogInIMEPref.alertDialog = null;
        }
    }

}
