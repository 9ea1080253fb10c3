/*
 * Holds a TouchListener, a start point, pressed and swiping flags, and a squared distance
 * threshold derived from a slop value.
 */
package com.QuanoTra.MNStd;

import android.view.MotionEvent;

public final class SwipeDetector {
    public final boolean enabled = true;
    /**
     * Stays at Integer.MAX_VALUE until setSlop is called.
     */
    public int slopSquared = Integer.MAX_VALUE;
    public int startX;
    public int startY;
    public boolean pressed;
    public boolean swiping;
    public final TouchListener listener;

    public SwipeDetector(TouchListener listener) {
        this.listener = listener;
    }

    public void setSlop(int slop) {
        // Integer division comes before squaring: a slop of 70 gives 10 and then 100, while any
        // slop below 7 gives 0.
        slop /= 7;
        slopSquared = slop * slop;
    }

    public interface TouchListener {
        boolean onTouch(MotionEvent event);
    }
}
