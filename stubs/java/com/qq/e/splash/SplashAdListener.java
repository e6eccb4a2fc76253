package com.qq.e.splash;

/**
 * Stand-in for the Tencent ad SDK (com.qq.e.splash): what a splash reports to the app.
 */
public interface SplashAdListener {

	void onAdPresent();

	void onAdFailed(int errorCode);

	void onAdDismissed();
}
