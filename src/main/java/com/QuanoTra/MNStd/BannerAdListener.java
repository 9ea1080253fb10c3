package com.QuanoTra.MNStd;

import com.google.ads.mediation.MediationBannerAdapter;

/**
 * Listener for banner ads that are using mediation.
 */
@Deprecated
public interface BannerAdListener {
    /**
     * @param mediationAdapter The adapter that failed.
     * @param error The error that occurred.
     */
    void onFailedToReceiveAd(MediationBannerAdapter<?, ?> mediationAdapter,
        AdRequestError error);
}
