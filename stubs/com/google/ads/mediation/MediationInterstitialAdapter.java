// Stand-in for the AdMob mediation interstitial adapter type (an ad service; not rebuilt here).
package com.google.ads.mediation;

public interface MediationInterstitialAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
