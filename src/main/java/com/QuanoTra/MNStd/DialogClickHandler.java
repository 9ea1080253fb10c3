/*
 * Click listener that ignores every click; its constructor takes a PresetListDialog and keeps
 * nothing.
 */
package com.QuanoTra.MNStd;

import android.content.DialogInterface;

public class DialogClickHandler implements DialogInterface.OnClickListener {

    public DialogClickHandler(PresetListDialog presetListDialog) {
    }

    @Override
	   public void onClick(DialogInterface d, int which) {

	   }
	}
