package com.adchina.android.ads.api;

/**
 * Stand-in for the AdChina ad SDK (com.adchina.android.ads.api): what a full-screen ad reports to
 * the app.
 */
public interface AdFsListener {

	void onReceiveFullScreenAd();

	void onFailedToReceiveFullScreenAd();

	void onDisplayFullScreenAd();

	void onClickFullScreenAd();

	void onStartFullScreenLandPage();

	void onEndFullScreenLandpage();

	void onFinishFullScreenAd();
}
