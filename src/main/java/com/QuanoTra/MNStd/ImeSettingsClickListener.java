/*
 * Click handler for the shared preference dialog. It first dismisses that dialog and sets the
 * shared field to null. Then it either opens the system input method settings or shows the input
 * method picker, chosen by the mode given at construction.
 */
package com.QuanoTra.MNStd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import com.QuanoTra.MNLogInKeyboard.MNLogInIMEPref;

public final class ImeSettingsClickListener implements DialogInterface.OnClickListener {

    public final int x;
    public final Activity activity;

    public ImeSettingsClickListener(int coOrdinate, Activity pane) {
        this.x = coOrdinate;
        this.activity = pane;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog alertDialog = MNLogInIMEPref.alertDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            MNLogInIMEPref.alertDialog = null;
        }
        // Mode 1 opens the settings screen; any other value sets focusState to 1 and opens the
        // picker.
        if (this.x == 1) {
            try {
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                // NEW_TASK lets the settings screen start in a task of its own.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // Settings screen unavailable; ignore.
            }
        } else {
            MNLogInIMEPref.focusState = 1;
            // The manager comes from the activity passed in, so that activity must still be usable
            // when the click arrives.
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showInputMethodPicker();
        }
    }
}
