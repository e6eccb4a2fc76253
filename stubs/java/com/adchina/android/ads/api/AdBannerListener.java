package com.adchina.android.ads.api;

/**
 * Stand-in for the AdChina ad SDK (com.adchina.android.ads.api): what a banner reports to the app.
 */
public interface AdBannerListener {

	void onReceiveAd(AdView view);

	void onFailedToReceiveAd(AdView view);

	void onClickBanner(AdView view);
}
