/*
 * Key detector that picks the key closest to a touch, within a squared-distance limit. The touch
 * point is shifted by the inherited correction offsets. The limit is doubled for touches above the
 * keyboard.
 */
package com.QuanoTra.MNStd;

import com.QuanoTra.MNLogInKeyboard.MNKeyboardLayoutInflator;

public class KeyNearestFinder extends KeyDetector {

    public final int squaredThreshold;
    public final int doubleSquaredThreshold;

    public KeyNearestFinder(float threshold) {
        // For example, a threshold of 10.5 gives 110.25, which is truncated to 110, and the
        // doubled limit is then 220.
        this.squaredThreshold = (int) (threshold * threshold);
        this.doubleSquaredThreshold = squaredThreshold * 2;
    }

    @Override
    public int findNearestKey(int x, int y, int[] codes) {
        MNKeyboardLayoutInflator.Key[] keys = this.keys;
        if (keys == null) {
            throw new IllegalStateException("keyboard isn't set");
        }

        int touchX = (x + this.correctionX);
        int touchY = (y + this.correctionY);
        // touches above the keyboard get a wider allowance
        int closestDistance;
        if (y < 0) {
            closestDistance = this.doubleSquaredThreshold;
        } else {
            closestDistance = this.squaredThreshold;
        }
        int count = keys.length;
        int nearest = -1;
        for (int i = 0; i < count; ++i) {
            int distance = keys[i].squaredDistanceFrom(touchX, touchY);
            // Only a strictly smaller distance replaces the best key, so on a tie the key with the
            // lower index wins. A key at exactly the limit is never chosen.
            if (distance >= closestDistance) {
                continue;
            }
            nearest = i;
            closestDistance = distance;
        }

        // codes[0] is written only when a key was found, and it receives that key's primary code.
        // The method returns -1 when no key is within the limit.
        if (codes != null && nearest != -1) {
            codes[0] = keys[nearest].codes[0];
        }
        return nearest;
    }

    @Override
    public int getMode() {
        return 1;
    }
}
