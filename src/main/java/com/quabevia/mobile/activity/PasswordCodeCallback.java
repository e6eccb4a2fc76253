/*
 * Handles the response to PasswordFindActivity's request for a verification code. Every outcome
 * first dismisses the activity's progress dialog. A delivered response, even a null one, then
 * starts the resend countdown by posting countdownTask to the activity's handler, and shows a
 * toast. Failures and cancellations end the "pwdcode" analytics event with a reason string, while
 * a non-null response records its numeric code instead.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.FindPojo;

class PasswordCodeCallback implements IProviderCallback {
	final PasswordFindActivity activity;
	/**
	 * Holds the text last shown for a code-0 reply and is overwritten on each one; it becomes null
	 * when the server message is empty.
	 */
	String message="";
	
	PasswordCodeCallback(PasswordFindActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(Object object) {
		onCodeResult((FindPojo) object);
	}
	@Override
	public void onFailed(int code, String msg, Object object) {
		// The dialog is checked before it is closed, so a dialog that was never created or is
		// already hidden is left alone.
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		activity.showToastRes(R.string.net_request_err);
		AnalyticsEvents.endEvent("pwdcode", "fail");
	}
	@Override
	public void onCancel() {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		AnalyticsEvents.endEvent("pwdcode", "cancel");
	}
	
	public void onCodeResult(FindPojo pojo) {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		// This is posted before the pojo is inspected, so the countdown locks the resend button
		// even when the response is null or reports an error.
		activity.handler.post(activity.countdownTask);
		if(pojo != null) {
			if(pojo.code == 0) {
				try {
					// A null or empty server message is stored as null before it is passed to
					// showToast.
					if(TextUtils.isEmpty(pojo.msg))message=null;
					else message=pojo.msg;
					activity.showToast(message);
				} catch (Exception e) {
					activity.showToastRes(R.string.net_request_err);
				}
			} else {
				activity.showToast(pojo.msg);
			}
			// Success and error codes alike are logged by their numeric value; only a null
			// response uses the "null" end reason.
			AnalyticsEvents.onEventInt("pwdcode", pojo.code);
		} else {
			activity.showToastRes(R.string.net_request_err);
			AnalyticsEvents.endEvent("pwdcode", "null");
		}
	}

}
