/*
 * Extends the platform subscription callback with a typed listener that is fixed at construction.
 * No callback is overridden here, so the listener is only stored.
 */
package com.QuanoTra.MNStd;

import android.media.browse.MediaBrowser;

/**
 * A media subscription callback that passes on to a listener.
 */
public class SubscriptionCallbackBase<T extends SubscriptionListener> extends MediaBrowser.SubscriptionCallback {
    public final T listener;

    public SubscriptionCallbackBase(T listener) {
        this.listener = listener;
    }
}
