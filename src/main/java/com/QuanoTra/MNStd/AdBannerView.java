/*
 * Banner view that hands three ad sources to AdBannerRotator and answers the AdFit and Facebook ad
 * callbacks itself. Each load shows that network's banner through showAd, and each failure calls
 * advance so the rotator moves to the next source.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.kakao.adfit.ads.AdListener;

public class AdBannerView extends AdBannerRotator implements AdListener, com.facebook.ads.AdListener {

	/**
	 * Wraps this view so Google Mobile Ads callbacks reach it; it is handed to the rotator as
	 * secondAd.
	 */
	public com.google.android.gms.ads.AdListener gmsListener = new GmsAdListener(this);
	public Object adObject;

	
	public AdBannerView(Context context, ViewGroup container, String kakaoAdfitCode,
			String fbAdCode, int bannerWidth, int bannerHeight, float kakaoDefaultWidthRatio, String admobBannerId, int interval, boolean startAutomatically)
	{
		super(context, container, kakaoAdfitCode, fbAdCode, bannerWidth,
				bannerHeight, kakaoDefaultWidthRatio, admobBannerId, interval, startAutomatically);

		// Set only after super() returns, because instance fields such as gmsListener are not
		// initialized until then.
		firstAd = this;
		secondAd = gmsListener;
		thirdAd = adObject;
	}

	public AdBannerView(Context context, AttributeSet attrs, ViewGroup container)
	{
		super(context, attrs, container);

		firstAd = this;
		secondAd = gmsListener;
		thirdAd = adObject;
	}

	@Override
	public void onAdLoaded() {
		// AdFit success; the Facebook overload below passes 32 instead.
		showAd(2);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		showAd(32);
	}

	@Override
	public void onError(Ad ad, AdError error) {
		// A Facebook error and an AdFit failure both advance the rotation.
		advance();
	}

	@Override
	public void onAdFailed(int type) {
		advance();
	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onAdClicked() {

	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}

}
