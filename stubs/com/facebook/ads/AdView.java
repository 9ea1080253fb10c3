// Stand-in for Facebook Audience Network's banner view (an ad service; not rebuilt here): a plain
// placeholder banner that says which network it stands for. loadAd reports loaded, or failed when
// a test sets fail.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    public static boolean fail;
    private AdListener listener;

    /**
     * The placement id and size are ignored, unlike the library's view, which requests an ad for
     * that placement at that size.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setText("Facebook Audience Network banner (stand-in)");
        setBackgroundColor(0xFF1877F2);
        setTextColor(0xFFFFFFFF);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fail) {
                listener.onError(this, new AdError(1001, "No fill"));
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
