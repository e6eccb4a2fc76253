package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager), which no registry
 * serves. There is no Baidu push service here: starting and stopping only log, and no message
 * ever arrives through it (the app's own pushes come through the embedded WNS client).
 */
public class PushManager {

	private static final String TAG = "PushManager";

	/** loginType 0 is the API key login that the app uses */
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork: no Baidu push service in this build (loginType " + loginType + ")");
	}

	public static void stopWork(Context context) {
		Log.i(TAG, "stopWork");
	}
}
