/*
 * Keeps up to five int holders: obtain takes the first pooled one or makes a new one, and recycle
 * puts one back when the pool has room.
 */
package com.QuanoTra.MNStd;

import java.util.ArrayList;

/**
 * Small pool of reusable int holders.
 */
public class RecyclableState {

    private static final int MAX_POOL_SIZE = 5;

    public int marker;
    public int start;
    public int end;
    public int flags;

    public static ArrayList<RecyclableState> pool = new ArrayList<RecyclableState>(MAX_POOL_SIZE);

    public static RecyclableState obtain() {
        final RecyclableState state;
        synchronized (pool) {
            if (pool.size() <= 0) {
                return new RecyclableState();
            }
            state = pool.remove(0);
        }
        // Only pooled instances need clearing, since new ones start at zero; the reset runs after
        // the lock is released, once the instance has left the pool.
        state.marker = 0;
        state.start = 0;
        state.end = 0;
        state.flags = 0;
        return state;
    }

    public void recycle() {
        synchronized (pool) {
            // With five already pooled, the instance is not added and is left to the garbage
            // collector.
            if (pool.size() < MAX_POOL_SIZE) {
                pool.add(this);
            }
        }
    }
}
