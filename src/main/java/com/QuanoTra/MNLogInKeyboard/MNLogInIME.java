package com.QuanoTra.MNLogInKeyboard;

import android.app.Dialog;
import android.os.IBinder;

import com.QuanoTra.MNStd.BaseImeService;

/**
 * The input method service.
 */
public class MNLogInIME extends BaseImeService {

	/**
	 * The window token of the input view's window, or null before it has one.
	 */
	@Override
	public IBinder createBinderToken() {
		Dialog window = getWindow();
		return window != null && window.getWindow() != null ? window.getWindow().getAttributes().token : null;
	}
}
