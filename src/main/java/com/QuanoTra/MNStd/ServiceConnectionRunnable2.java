package com.QuanoTra.MNStd;

/**
 * Starts sending once a service connection is made.
 */
public class ServiceConnectionRunnable2 implements Runnable {
    public final ServiceConnection connection;

    public ServiceConnectionRunnable2(ServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
    }
}
