/*
 * Handler for RechargeWayActivity that turns each message's obj into text with String.valueOf and
 * shows it as a toast; a null obj yields the text "null".
 */
package com.quabevia.mobile.activity;

import android.os.Handler;
import android.os.Message;

class RechargeWayHandler extends Handler {
	final RechargeWayActivity activity;
	
	RechargeWayHandler(RechargeWayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String strRet= String.valueOf(msg.obj);
		activity.showToast(strRet);
	}
}
