/*
 * An abstract touch-to-key lookup.
 */
package com.QuanoTra.MNStd;

/**
 * Finds the key at a touch point.
 */
public abstract class KeyDetectorBase {
	/**
	 * The index of the key at x, y, or -1; codes, when given, is filled with the codes of the key
	 * and, with proximity correction, of the keys near the point, nearest first.
	 */
	public abstract int detectKey(int x, int y, int[] codes);

	public int getKeyIndex(int x, int y, int[] codes) {
		// Only delegates, so a subclass overrides detectKey and callers may use either name.
		return detectKey(x, y, codes);
	}

	/** The number of keys, the size codes needs. */
	public abstract int getKeyCount();
}
