/*
 * Holds a context, a scheduler and an executor as public fields. All three start null and must be
 * assigned by whoever builds the client.
 */
package com.QuanoTra.MNStd;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The messenger client: its context, the scheduler of request timeouts and the executor of
 * connection work.
 */
public class MessengerIpcClient {
    public Context context;
    public ScheduledExecutorService scheduler;
    public Executor executor;

    public void send(Object payload) {
    }
}
