/*
 * Holds one messenger connection: a state code, a FIFO queue of requests still to send, and
 * pending requests by id.
 */
package com.QuanoTra.MNStd;

import android.os.Messenger;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * A messenger connection: its state (2 connected), the queued and pending requests.
 */
public class IpcConnection {
    public int state;
    public final Queue<IpcRequest> queue = new ArrayDeque<IpcRequest>();
    /**
     * Keyed by request id, so a second request with the same id replaces the first.
     */
    public final Map<Integer, IpcRequest> pending = new HashMap<Integer, IpcRequest>();
    public MessengerIpcClient runtime;
    public Messenger messenger;
    public MessengerTarget target;

    /**
     * Only the state changes; queued and pending requests are kept.
     */
    public void shutdown() {
        state = 3;
    }

    public void fail(int code, String message) {
        // Both collections are emptied, and the requests in them are dropped without any call to
        // them here.
        state = 4;
        queue.clear();
        pending.clear();
    }
}
