package com.tencent.wns.service;

import android.content.Context;
import android.content.Intent;

import com.tencent.base.Global;
import com.tencent.wns.client.data.PushData;

import ralraro.log.Logger;

/**
 * 推送转发: hands the pushes a servant accepted to the app's PushReceiver, as one broadcast
 * (PushData.toIntent's extras) limited to the app's own package.
 */
public final class PushForwarder {

	/**
	 * Log tag only.
	 */
	private static final String TAG = "PushForwarder";

	private PushForwarder() {
	}

	/** False when there is nothing to send or no context to send it from. */
	public static boolean forward(PushData[] items) {
		Context context = Global.getContext();
		// An empty batch sends no broadcast. Without a context there is nowhere to send from, and
		// the caller learns that nothing went out.
		if (items == null || items.length == 0 || context == null) {
			return false;
		}
		Intent intent = new Intent(ServiceConfig.getInstance().getPushAction());
		// Limited to the app's own package, so receivers in other apps never match this broadcast.
		intent.setPackage(context.getPackageName());
		PushData.toIntent(intent, items);
		Logger.info(TAG, "forward " + items.length + " push(es) to " + intent.getAction());
		context.sendBroadcast(intent);
		return true;
	}
}
