/*
 * Chooses the index of the key for a touch point after shifting it by the correction offsets. A
 * key that contains the point wins; failing that, the nearest key within the squared proximity
 * threshold wins, and -1 means none. When codes is given, it is refilled with the first codes of
 * the qualifying keys, sorted nearest first, with -1 in unused slots.
 */
package com.QuanoTra.MNStd;

import com.QuanoTra.MNLogInKeyboard.MNKeyboardLayoutInflator;

import java.util.Arrays;

/**
 * The key under the point; with proximity correction, a point between keys goes to the nearest
 * key within the threshold, and codes lists the nearby keys' codes, nearest first.
 */
public class ProximityKeyDetector extends KeyDetector {

	@Override
	public int findNearestKey(int x, int y, int[] codes) {
		final MNKeyboardLayoutInflator.Key[] keys = this.keys;
		if (keys == null) {
			throw new IllegalStateException("keyboard isn't set");
		}
		final int touchX = x + correctionX;
		final int touchY = y + correctionY;
		int primaryIndex = -1;
		int closestIndex = -1;
		// Starting one above the threshold means only keys inside it can become closest.
		int closestDistance = proximityThresholdSquare + 1;
		int[] distances = null;
		if (codes != null) {
			Arrays.fill(codes, -1);
			distances = new int[codes.length];
			// Unused slots hold MAX_VALUE so any real distance sorts ahead of them.
			Arrays.fill(distances, Integer.MAX_VALUE);
		}
		for (int i = 0; i < keys.length; i++) {
			final MNKeyboardLayoutInflator.Key key = keys[i];
			final boolean inside = key.isInside(touchX, touchY);
			if (inside) {
				// When several keys contain the point, the last one in array order wins.
				primaryIndex = i;
			}
			final int distance = key.squaredDistanceFrom(touchX, touchY);
			// && binds tighter than ||, so keys containing the point always qualify, even with
			// correction off.
			if (proximityCorrectionEnabled && distance < proximityThresholdSquare || inside) {
				if (distance < closestDistance) {
					closestDistance = distance;
					closestIndex = i;
				}
				// Keys whose first code is 32 or below, such as space and negative codes, are left
				// out of codes.
				if (codes != null && key.codes[0] > 32) {
					for (int j = 0; j < distances.length; j++) {
						if (distances[j] > distance) {
							// Insertion sort step: the tail shifts right by one and the last entry
							// drops; distances [5, MAX, MAX] with a new 3 become [3, 5, MAX].
							System.arraycopy(distances, j, distances, j + 1, distances.length - j - 1);
							System.arraycopy(codes, j, codes, j + 1, codes.length - j - 1);
							distances[j] = distance;
							codes[j] = key.codes[0];
							break;
						}
					}
				}
			}
		}
		if (primaryIndex == -1) {
			// With correction off and no key containing the point, this stays -1.
			primaryIndex = closestIndex;
		}
		return primaryIndex;
	}

	@Override
	public int getMode() {
		return 0;
	}
}
