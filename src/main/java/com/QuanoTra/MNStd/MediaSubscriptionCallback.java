/*
 * Passes media browser subscription results to the listener held by the base class. On children
 * loaded and on error, the options bundle goes to MediaSessionCompat first; then the listener is
 * cast to the stub type and the callback it forwards to is called.
 */
package com.QuanoTra.MNStd;

import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;

import java.util.List;

public class MediaSubscriptionCallback<T extends SubscriptionListener> extends SubscriptionCallbackBase<T> {
    public MediaSubscriptionCallback(T item) {
        super(item);
    }

    @Override
    public void onChildrenLoaded(@NonNull String parentMediaId, List<MediaBrowser.MediaItem> children, @NonNull Bundle options) {
        MediaSessionCompat.a(options);
        // the listener is a stub that forwards to its outer compat callback
        MediaBrowserCompat.k.b stub = (MediaBrowserCompat.k.b) listener;
        MediaBrowserCompat.k callback = stub.this$0$;
        // The children list is passed on before the callback is notified.
        MediaBrowserCompat.MediaItem.a(children);
        callback.b();
    }

    @Override
    public void onError(@NonNull String parentId, @NonNull Bundle options) {
        // The error path skips the children step and calls the forwarded callback directly.
        MediaSessionCompat.a(options);
        ((MediaBrowserCompat.k.b) listener).this$0$.d();
    }
}
