/*
 * Decides what a long press does on the input method's keyboard view: on the phone keyboard, 0
 * types '+'; a key that names a popup opens it; anything else goes to the controller's long-press
 * handling.
 */
package com.QuanoTra.MNLogInKeyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The keyboard view of the input method. A long press shows the key's popup keyboard; a key
 * without one goes to the keyboard controller (the function pad, the key's long-press character).
 * On the phone keyboard it was given, a long press on 0 types '+'.
 */
public class MNLogInKeyboardView extends MNLogInKeyboardBaseView {
	public MNKeyboardLayoutInflator phoneKeyboard;

	public MNLogInKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MNLogInKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPhoneKeyboard(MNKeyboardLayoutInflator phoneKeyboard) {
		this.phoneKeyboard = phoneKeyboard;
	}

	@Override
	public boolean showMiniKeyboard(MNKeyboardLayoutInflator.Key key) {
		// Keyboards are compared by identity, so only the object passed to setPhoneKeyboard
		// qualifies; the '+' goes to the listener with no codes or position.
		if (keyboard == phoneKeyboard && key.codes[0] == '0' && keyActionListener != null) {
			keyActionListener.onKey('+', null, 0, 0, false);
			return true;
		}
		if (key.popupName != null) {
			return super.showMiniKeyboard(key);
		}
		// Returns false when no controller is set or the controller declines the code.
		return keyboardController != null && keyboardController.handleLongPress(key.codes[0]);
	}
}
