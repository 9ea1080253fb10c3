/*
 * Wraps a bound service's IBinder in a Messenger, held final for sending messages to that service.
 */
package com.QuanoTra.MNStd;

import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The messenger of a bound service.
 */
public class ReplyMessengers {
    public final Messenger messenger;

    public ReplyMessengers(IBinder binder) throws RemoteException {
        this.messenger = new Messenger(binder);
    }
}
