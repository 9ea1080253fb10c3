/*
 * Forwards a tap on a list row to PresetListDialog.editPreset with the row's position.
 */
package com.QuanoTra.MNStd;

import android.widget.AdapterView;
import android.view.View;

/**
 * Opens the preset under a tapped row for editing.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
	public final PresetListDialog dialog;

	public ItemClickListener(PresetListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row view and id are not passed on; only the position selects the preset.
		dialog.editPreset(position);
	}
}
