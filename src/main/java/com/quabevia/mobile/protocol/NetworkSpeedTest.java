/*
 * Repeats the NetworkSpeedMgmt download check. Each doTest raises mCurCounter and starts one
 * check. When the result arrives, the callback gets the counter, and if mInterval is positive,
 * mHandler schedules the next doTest after that many milliseconds.
 */
package com.quabevia.mobile.protocol;

import android.os.Handler;
import android.os.Message;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.OtherPrefs;

public class NetworkSpeedTest {

	public interface OnNetworkSpeetTestCallback {
		public void onCallback(int counter, boolean success);
	}
	
	private static final int MSG_WHAT_TEST = 100;
	
	int mInterval;
	int mCurCounter;
	OnNetworkSpeetTestCallback mCallback;
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_TEST:
				doTest();
				break;
			}
		}
		
	};

	public void startTest(OnNetworkSpeetTestCallback callback) {
		stopTest();
		mCurCounter = 0;
		mCallback = callback;
		try {
			// If the interval preference is absent or not a number, mInterval keeps the 0 set by
			// stopTest and just one check runs.
			mInterval = Integer.parseInt(OtherPrefs.getDialTestInterval(AppConfigure.getAppContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doTest();
	}
	
	public void stopTest() {
		if (mHandler.hasMessages(MSG_WHAT_TEST)) {
			mHandler.removeMessages(MSG_WHAT_TEST);
		}
		// With the interval zeroed and the callback dropped, a check already in flight neither
		// reports nor schedules another.
		mInterval = 0;
		mCallback = null;
	}
	
	final void doTest() {
		mCurCounter++;
		NetworkSpeedMgmt mgmt = new NetworkSpeedMgmt(new NetworkSpeedMgmt.OnNetworkSpeedTestListener() {

			@Override
			public void onTestListener(boolean success) {
				if (mCallback != null) {
					mCallback.onCallback(mCurCounter, success);
				}
				if (mInterval > 0) {
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_TEST, mInterval);
				}
			}
		});
		mgmt.startTest();
	}
	
}
