/*
 * Handles PhoneBindActivity's response to a bind verification-code request. Any delivered response
 * first closes the progress dialog and starts the resend countdown. A non-empty server message is
 * then shown whatever the code, and the code is logged under "bindcode". Failures show net_error
 * for code -6 or bind_err otherwise.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.BasePojo;

class PhoneBindCodeCallback implements IProviderCallback {
	final PhoneBindActivity activity;
	
	PhoneBindCodeCallback(PhoneBindActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(Object object) {
		onBindCodeResult((BasePojo) object);
	}
	@Override
	public void onFailed(int code, String msg, Object object) {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		if(code == -6) {
			activity.showToastRes(R.string.net_error);
		} else {
			activity.showToastRes(R.string.bind_err);
		}
		AnalyticsEvents.endEvent("bindcode", "fail");
	}
	@Override
	public void onCancel() {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		AnalyticsEvents.endEvent("bindcode", "cancel");
	}
	
	public void onBindCodeResult(BasePojo pojo) {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		// Started before the response is checked, so even a null response locks the resend button
		// for a countdown.
		activity.handler.post(activity.countdownTask);
		String message=null;
		try {
			if(pojo != null) {
				// The code is not checked here: a non-empty msg is toasted for success and error
				// replies alike, and an empty one shows nothing.
				if(TextUtils.isEmpty(pojo.msg))message=null;
				else message=pojo.msg;
				AnalyticsEvents.onEventInt("bindcode", pojo.code);
			} else {
				// message stays null on this path, so this toast is the only one shown.
				activity.showToastRes(R.string.net_request_err);
				AnalyticsEvents.endEvent("bindcode", "null");
			}
		} catch(Exception e) {
			// If anything in the block throws, bind_err replaces whatever message was already set.
			message=activity.getString(R.string.bind_err);
			e.printStackTrace();
		}
		if(message!=null)activity.showToast(message);
	}
	
}
