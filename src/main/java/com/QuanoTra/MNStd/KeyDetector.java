/*
 * Adds keyboard state to KeyDetectorBase: the keys array, a touch correction and proximity
 * settings. detectKey routes every lookup to the subclass's findNearestKey.
 */
package com.QuanoTra.MNStd;

import com.QuanoTra.MNLogInKeyboard.MNKeyboardLayoutInflator;

/**
 * A key detector over the keys of a keyboard, with the correction added to every touch point
 * (the view's padding) and the proximity settings.
 */
public abstract class KeyDetector extends KeyDetectorBase {
	public MNKeyboardLayoutInflator keyboard;
	public MNKeyboardLayoutInflator.Key[] keys;
	public int correctionX;
	public int correctionY;
	public boolean proximityCorrectionEnabled;
	public int proximityThresholdSquare;

	public abstract int findNearestKey(int x, int y, int[] codes);

	/** 0 proximity detection, 1 nearest key within a threshold. */
	public abstract int getMode();

	@Override
	public int detectKey(int x, int y, int[] codes) {
		// The correction fields are not applied here, so any offsetting happens inside
		// findNearestKey.
		return findNearestKey(x, y, codes);
	}

	@Override
	public int getKeyCount() {
		// Null keys count as zero, so codes can be sized before a keyboard is set.
		return keys == null ? 0 : keys.length;
	}
}
