/*
 * A broadcast receiver that keeps the PurchaseUpdateListener passed to its constructor in a final
 * field for its whole lifetime.
 */
package com.QuanoTra.MNStd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the store's purchases-updated broadcast while billing is set up.
 */
public class PurchaseReceiver extends BroadcastReceiver {
    public final PurchaseUpdateListener listener;

    public PurchaseReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * Owns the receiver.
     */
    public interface PurchaseUpdateListener {
    }
}
