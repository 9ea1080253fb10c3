// Stand-in for Kakao AdFit's banner view (an ad service; not rebuilt here): a plain placeholder
// banner that says which network it stands for. loadAd reports loaded, or failed when a test
// sets fail.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends TextView {
    public static boolean fail;
    private AdListener listener;

    public BannerAdView(Context context) {
        super(context);
        setText("Kakao AdFit banner (stand-in)");
        setBackgroundColor(0xFFFFE812);
        setTextColor(0xFF000000);
    }

    /**
     * Client id, unit size and request interval are ignored. loadAd reports once and no refresh
     * follows, while AdFit reloads the banner on the set interval.
     */
    public void setClientId(String clientId) {
    }

    public void setAdUnitSize(String size) {
    }

    public void setRequestInterval(int seconds) {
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
                listener.onAdFailed(1);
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
