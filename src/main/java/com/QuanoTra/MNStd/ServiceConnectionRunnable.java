/*
 * Runnable that completes a service connection once a binder arrives. Under the connection's lock,
 * it fails the connection with code 0 if the binder is null or cannot be wrapped in a messenger.
 * Otherwise it stores the messenger, sets state 2 and queues a StartSendingRunnable on the
 * client's executor.
 */
package com.QuanoTra.MNStd;

import android.os.IBinder;
import android.os.RemoteException;

public final class ServiceConnectionRunnable implements Runnable {
    public final ServiceConnection connection;
    public final IBinder service;

    public ServiceConnectionRunnable(ServiceConnection serviceConnection, IBinder iBinder) {
        this.connection = serviceConnection;
        this.service = iBinder;
    }

    @Override
    public final void run() {
        ServiceConnection serviceConnection = this.connection;
        IBinder iBinder = this.service;
        // The messenger and the state change while holding the connection's monitor, so other code
        // synchronized on the same object never sees one updated without the other.
        synchronized (serviceConnection) {
            if (iBinder == null) {
                serviceConnection.fail(0, "Null service connection");
                return;
            }
            try {
                serviceConnection.messenger = new ReplyMessengers(iBinder);
            } catch (RemoteException remoteException) {
                serviceConnection.fail(0, remoteException.getMessage());
                return;
            }
            // The state is set to 2 before sending is queued, so the StartSendingRunnable always
            // runs after the state is 2.
            serviceConnection.state = 2;
            serviceConnection.client.executor.execute(new StartSendingRunnable(serviceConnection));
            return;
        }
    }
}
