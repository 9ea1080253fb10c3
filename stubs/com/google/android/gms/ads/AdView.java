// Stand-in for AdMob's banner view (an ad service; not rebuilt here): a plain placeholder banner
// that says which network it stands for. loadAd reports loaded, or failed when a test sets fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public static boolean fail;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        FrameLayout frame = new FrameLayout(context);
        TextView banner = new TextView(context);
        banner.setText("AdMob banner (stand-in)");
        banner.setBackgroundColor(0xFF4285F4);
        banner.setTextColor(0xFFFFFFFF);
        frame.addView(banner);
        addView(frame);
    }

    /**
     * Size and unit id are ignored, and loadAd runs without them, whereas AdMob's view throws if
     * loadAd comes before both are set.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (fail) {
                listener.onAdFailedToLoad(3);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}
