/*
 * Handler() with no looper throws on a thread without one; this constructor falls back to the main
 * looper instead. The second constructor takes an explicit looper.
 */
package com.QuanoTra.MNStd;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the creating thread's looper, or on the main looper when that thread has none.
 */
public class SafeHandler extends Handler {
    public SafeHandler() {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }
}
