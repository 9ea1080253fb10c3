/*
 * Re-exports the keyboard module's generated attribute array as a constant of this package.
 */
package com.QuanoTra.MNStd;

import com.QuanoTra.MNLogInKeyboard.R;

/**
 * The keyboard view's attribute array.
 */
public final class Styleables {
	public static final int[] MNLogInKeyboardBaseView = R.styleable.MNLogInKeyboardBaseView;
}
