/*
 * When run, removes the request's entry from connection.pending by its id. It holds the
 * connection's monitor while doing so, so any other code touching pending must lock the same
 * object.
 */
package com.QuanoTra.MNStd;

/**
 * Fails a request that got no reply in time.
 */
public class RequestTimeoutTask implements Runnable {
    public final IpcConnection connection;
    public final IpcRequest request;

    public RequestTimeoutTask(IpcConnection connection, IpcRequest request) {
        this.connection = connection;
        this.request = request;
    }

    @Override
    public void run() {
        synchronized (connection) {
            connection.pending.remove(request.id);
        }
    }
}
