package com.baidu.mobads;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobads): what a splash reports to the app.
 */
public interface SplashAdListener {

	void onAdPresent();

	void onAdFailed(String reason);

	void onAdDismissed();

	void onAdClick();
}
