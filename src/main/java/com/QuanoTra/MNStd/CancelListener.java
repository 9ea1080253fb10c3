/*
 * Dismisses the dialog on any button; the button index is ignored.
 */
package com.QuanoTra.MNStd;

import android.content.DialogInterface;

/**
 * Closes the About dialog.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
