/*
 * Answers a ringing call on the IntentService's worker thread. It waits a second, checks the phone
 * is still ringing, and then accepts the call through the telecom service on API 26 and up, or by
 * broadcasting a headset-button press on older systems. A missing permission is logged instead of
 * thrown.
 */
package com.quabevia.mobile.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.quabevia.framework.log.NLog;

/**
 * 自动接听回拨电话（设置里打开“自动接听”时由 AutoAnswerReceiver 启动）：
 * 响铃一秒后如果还在响铃就接起来。
 */
public class AutoAnswerIntentService extends IntentService {

	private static final String TAG = "AutoAnswerIntentService";

	public AutoAnswerIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 让来电界面先出来
		SystemClock.sleep(1000);
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// If the call was answered, rejected or ended during the wait, nothing is done.
			if (tm.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
				return;
			}
			if (Build.VERSION.SDK_INT >= 26) {
				TelecomManager telecom = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
				telecom.acceptRingingCall();
			} else {
				// 旧系统：模拟耳机按键接听
				pressHeadsetHook(KeyEvent.ACTION_DOWN);
				// The up event after the down completes one press of the hook key.
				pressHeadsetHook(KeyEvent.ACTION_UP);
			}
			NLog.d(TAG, "answered");
		} catch (SecurityException e) {
			NLog.e(TAG, "no permission to answer: %s", e.getMessage());
		}
	}

	private void pressHeadsetHook(int action) {
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
		button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
		sendOrderedBroadcast(button, "android.permission.CALL_PRIVILEGED");
	}
}
