// Stand-in for the AdMob mediation banner adapter type (an ad service; not rebuilt here).
package com.google.ads.mediation;

public interface MediationBannerAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
