package com.QuanoTra.MNStd;

import com.google.ads.mediation.MediationInterstitialAdapter;

/**
 * Listener for interstitial ads that are using mediation.
 */
@Deprecated
public interface InterstitialAdListener {
    /**
     * @param mediationAdapter The adapter that failed.
     * @param error The error that occurred.
     */
    void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> mediationAdapter,
        AdRequestError error);
}
