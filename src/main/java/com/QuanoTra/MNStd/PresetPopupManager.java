/*
 * Shows a popup of stored preset messages over the keyboard and types the chosen one through the
 * input method. loadPresets fills the popup from slots 0 to 19 of the preset store and keeps the
 * count in a static field; show then either opens the popup, blocking keyboard touches, or shows a
 * toast when that count is zero. Selecting commits the chosen message, and both selection and
 * dismissal unblock touches. One instance is shared through getInstance.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.QuanoTra.MNLogInKeyboard.MNLogInIME;
import com.QuanoTra.MNLogInKeyboard.MNLogInKeyboardView;
import com.QuanoTra.MNLogInKeyboard.R;

public class PresetPopupManager implements PresetPopup.OnPresetSelectedListener, PresetPopup.OnDismissListener {
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context.
	 */
	public static PresetPopupManager instance = null;
	
	public PresetPopup popup;
	public static int sPresetCount;
	
	public MNLogInIME ime;
	public MNLogInKeyboardView keyboardView;
	
	public PresetPopupManager(Context context) {
		popup = new PresetPopup(context, 1, 0, true, true);
		popup.popupWindow.setOnDismissListener(popup);
		popup.dismissListener = this;
		popup.presetSelectedListener = this;
		popup.setCloseButtonText(context.getString(R.string.about_close));
	}
	
	public static PresetPopupManager getInstance(Context context) {
		if(instance != null) {
			return instance;
		}
		
		instance = new PresetPopupManager(context);
		return instance;
	}
	
	public int loadPresets(Context context) {
		sPresetCount = 0;
		popup.clear();
		
		PresetListDialog.PresetStore store = PresetListDialog.PresetStore.getInstance(context);
		for(int i=0; i<20; i++) {
			String message = store.getMessage(i);
			if(!TextUtils.isEmpty(message)) {
				popup.add(new PresetPopup.Item(i, message, null));
				sPresetCount++;
			}
		}
		
		return sPresetCount;
	}
	
	public synchronized void show(MNLogInIME ime, MNLogInKeyboardView keyboard, Rect anchorPosition) {
		this.ime = ime;
		this.keyboardView = keyboard;
		
		if(sPresetCount > 0) {
			this.keyboardView.setBlockTouch(true);
			
			popup.showAt(this.ime, keyboard, anchorPosition);
		}
		else {
			Toast.makeText(ime.getApplicationContext(), ime.getString(R.string.info_no_preset_exist), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onPresetSelected(PresetPopup sender, int repeatCount, int customResult) {
		// A negative customResult commits nothing; otherwise it is the preset slot whose message
		// is committed.
		if(customResult >= 0) {
			PresetListDialog.PresetStore store = PresetListDialog.PresetStore.getInstance(ime);
			ime.commitText(store.getMessage(customResult), false);
		}
		
		keyboardView.setBlockTouch(false);
	}

	/**
	 * Uses keyboardView set by show, so it must not run before show.
	 */
	@Override
	public void onDismiss() {
		keyboardView.setBlockTouch(false);
	}
}
