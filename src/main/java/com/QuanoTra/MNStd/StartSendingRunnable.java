/*
 * Keeps the ServiceConnection it is built for in a final field, as a Runnable that can be posted.
 */
package com.QuanoTra.MNStd;

/**
 * Starts sending once a service connection is made.
 */
public class StartSendingRunnable implements Runnable {
    public final ServiceConnection connection;

    public StartSendingRunnable(ServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
    }
}
