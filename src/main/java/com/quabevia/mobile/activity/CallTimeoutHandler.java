/*
 * Receives the dial-timeout message for DirectCallControl. It arrives 15 seconds after dialing
 * unless a state event cancels it, or at once when the user taps the line button. It calls
 * onSpeedTestFailed on the activity, then saves the record or releases depending on state, and
 * logs the network type.
 */
package com.quabevia.mobile.activity;

import android.os.Handler;
import android.os.Message;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.util.DeviceInfoUtil;

class CallTimeoutHandler extends Handler {

	final DirectCallControl control;

	CallTimeoutHandler(DirectCallControl control) {
		this.control = control;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// 18: call timeout message, 13: user hung up
		if (msg.what == 18) {
			control.activity.onSpeedTestFailed();
			if(control.callState == 13){
				// A user hang-up keeps a call record only if some duration was measured; otherwise
				// it just tears down.
				if(control.durationSeconds > 0){
					control.saveCallRecord();
				}else{
					control.release();
				}
				AnalyticsEvents.onEventWithValue("calline", DeviceInfoUtil.getNetworkType(AppConfigure.getAppContext()));
			}else{
				control.release();
				AnalyticsEvents.onEventWithValue("decallt", DeviceInfoUtil.getNetworkType(AppConfigure.getAppContext()));
			}
		}
	}
}
