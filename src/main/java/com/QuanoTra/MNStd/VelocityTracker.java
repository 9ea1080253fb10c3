/*
 * Keeps the latest touch positions and their timestamps in a four-slot ring buffer. addMovement
 * clears the buffer on a down action. Otherwise it feeds each batched historical sample, then the
 * current point, to addPoint. addPoint drops samples more than HORIZON older than the new time and
 * overwrites the oldest sample once every slot is full.
 */
package com.QuanoTra.MNStd;

import android.view.MotionEvent;

public class VelocityTracker {
    /**
     * Milliseconds, matching MotionEvent event times.
     */
    static final long HORIZON = 200;
    public final MotionHistory history = new MotionHistory(4);
    public float lastX;
    public float lastY;

    /**
     * Index i counts from the oldest sample at head, and tail is always (head + count) % capacity,
     * the slot the next sample goes into.
     */
    public static class MotionHistory {
        public final int capacity;
        public final float[] xs;
        public final float[] ys;
        public final long[] times;
        public int head;
        public int tail;
        public int count;

        public MotionHistory(int capacity) {
            this.capacity = capacity;
            xs = new float[capacity];
            ys = new float[capacity];
            times = new long[capacity];
            count = head = tail = 0;
        }

        public int size() {
            return count;
        }

        /**
         * i is relative to head, so timeAt(0) is the oldest sample kept; i is not checked against
         * count.
         */
        public long timeAt(int i) {
            return times[(head + i) % capacity];
        }

        public float xAt(int i) {
            return xs[(head + i) % capacity];
        }

        public float yAt(int i) {
            return ys[(head + i) % capacity];
        }

        public final int nextIndex(int i) {
            return (i + 1) % capacity;
        }
    }

    public void addMovement(MotionEvent e) {
        switch (e.getAction()) {
            // A down action only resets the indices; its own position is not recorded.
            case MotionEvent.ACTION_DOWN -> history.head = history.tail = history.count = 0;

            default -> {
                final long time = e.getEventTime();
                final int n = e.getHistorySize();
                // Historical samples are older than the current one, so they go in first and keep
                // the buffer in time order.
                for (int i = 0; i < n; i++) {
                    addPoint(e.getHistoricalX(i), e.getHistoricalY(i), e.getHistoricalEventTime(i));
                }
                addPoint(e.getX(), e.getY(), time);
            }
        }
    }

    public final void addPoint(float x, float y, long time) {
        var history = this.history;

        // Samples are dropped from the oldest end. With samples at 0, 50, 100 and 150 and a new
        // time of 260, the cutoff is 60, so 0 and 50 go, 100 stays and the loop stops.
        while (history.count > 0 && (history.timeAt(0) < (time - HORIZON))) {
            history.count--;
            history.head = history.nextIndex(history.head);
        }

        history.xs[history.tail] = x;
        history.ys[history.tail] = y;
        history.times[history.tail] = time;
        history.tail = history.nextIndex(history.tail);

        if (history.count < history.capacity) {
            history.count++;
        }
        else {
            // When full, tail equals head, so the write above has just overwritten the oldest
            // sample; moving head past it keeps count at capacity.
            history.head = history.nextIndex(history.head);
        }
    }
}
