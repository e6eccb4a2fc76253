/*
 * Handles PasswordSetActivity's set-password response, and every path closes the progress dialog
 * first. Code 0 stores the new password, confirms with a toast, finishes the activity, then
 * re-registers the SIP account and starts the device-info writer; other codes show the server
 * message. Transport failures show net_error for code -6 and set_password_err otherwise. All
 * outcomes are logged under "pwdset".
 */
package com.quabevia.mobile.activity;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.SipManager;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.pojo.BasePojo;
import com.quabevia.mobile.util.DeviceInfoUtil;

class PasswordSetCallback implements IProviderCallback {
	final PasswordSetActivity activity;
	
	PasswordSetCallback(PasswordSetActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(Object object) {
		onSetResult((BasePojo) object);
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
			activity.showToastRes(R.string.set_password_err);
		}
		AnalyticsEvents.endEvent("pwdset", "fail");
	}
	@Override
	public void onCancel() {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		AnalyticsEvents.endEvent("pwdset", "cancel");
	}
	
	
	public void onSetResult(BasePojo pojo) {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		if(pojo != null) {
			if(pojo.code == 0) {
				// The stored password is read from the confirmation field, so that field must
				// still hold the submitted text when the response arrives; this read happens
				// before finish.
				UserPrefs.setPassword(activity, activity.confirmPwdEdit.getText().toString());
				activity.showToastRes(R.string.password_modify_success);
				activity.finish();
				// These calls run after finish, because finish only schedules the activity to
				// close. They use the application context rather than the closing activity.
				SipManager.addAccount(AppConfigure.getAppContext());
				DeviceInfoUtil.startDeviceInfoWriter();
			} else {
				activity.showToast(pojo.msg);
			}
			AnalyticsEvents.onEventInt("pwdset", pojo.code);
		} else {
			activity.showToastRes(R.string.net_request_err);
			AnalyticsEvents.endEvent("pwdset", "null");
		}
	}
	
}
