/*
 * Dismisses whichever dialog invoked it, whatever button was pressed.
 */
package com.QuanoTra.MNStd;

import android.content.DialogInterface;

/**
 * Closes the permission prompt.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
