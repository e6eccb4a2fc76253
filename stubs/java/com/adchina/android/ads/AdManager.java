package com.adchina.android.ads;

import android.content.Context;

/**
 * Stand-in for the AdChina ad SDK's global settings (com.adchina.android.ads.AdManager), which no
 * registry serves. The stand-in's placeholder ads have no location, animation, log, hardware or
 * tool bar options, so these settings change nothing.
 */
public class AdManager {

	public static void setEnableLbs(boolean enable) {
	}

	public static void setRelateScreenRotate(Context context, boolean relate) {
	}

	public static void setAnimation(boolean enable) {
	}

	public static void setLogMode(boolean enable) {
	}

	public static void setCanHardWare(boolean enable) {
	}

	public static void setExpandToolBar(boolean enable) {
	}
}
