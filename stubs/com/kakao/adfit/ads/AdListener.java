// Stand-in for Kakao AdFit's banner listener (an ad service; not rebuilt here).
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
