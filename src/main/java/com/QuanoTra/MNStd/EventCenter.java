/*
 * Lazily builds one process-wide centre. It holds a Handler on the main looper and the listener
 * list that Events.Event walks when it runs.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers events (such as a word the dictionary engine found) to listeners on the main thread.
 */
public final class EventCenter {
    public static EventCenter instance;
    public final Handler dispatcher = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets listeners be added or removed while an event is being delivered, without
     * ConcurrentModificationException.
     */
    public final List<Events.Listener> listeners = new CopyOnWriteArrayList<Events.Listener>();

    /**
     * Synchronized, so two threads making the first call still share one instance.
     */
    public static synchronized EventCenter getInstance(Context context) {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }
}
