package com.qq.e.ads;

/**
 * Stand-in for the Tencent ad SDK (com.qq.e.ads): what a banner reports to the app.
 */
public interface AdListener {

	void onNoAd();

	void onNoAd(int errorCode);

	void onAdReceiv();

	void onBannerClosed();

	void onAdExposure();

	void onAdClicked();
}
