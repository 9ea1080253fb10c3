/*
 * Relays ad load events to an AdBannerView. A loaded ad calls showAd(8), and a failed load calls
 * advance.
 */
package com.QuanoTra.MNStd;

import com.google.android.gms.ads.AdListener;

/**
 * The AdMob banner's listener: a loaded banner is shown, a failed one gives way to the next
 * network.
 */
public class GmsAdListener extends AdListener {
    public final AdBannerView view;

    public GmsAdListener(AdBannerView view) {
        this.view = view;
    }

    @Override
    public void onAdLoaded() {
        view.showAd(8);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Every failure code leads to the same advance call.
        view.advance();
    }
}
