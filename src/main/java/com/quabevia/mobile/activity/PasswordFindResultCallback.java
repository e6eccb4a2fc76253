/*
 * Handles PasswordFindActivity's account-lookup response, and every path first closes the progress
 * dialog. A code-0 reply forwards the returned user list to FindResultActivity, and any other code
 * shows the server's message. On transport failure, code -6 maps to a network-error toast and
 * anything else to a generic find failure. All outcomes are logged under the "pwdfind" analytics
 * event.
 */
package com.quabevia.mobile.activity;

import android.content.Intent;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.FindPojo;
import com.quabevia.mobile.protocol.pojo.UserInfo;

import java.util.ArrayList;

class PasswordFindResultCallback implements IProviderCallback {
	final PasswordFindActivity activity;
	
	PasswordFindResultCallback(PasswordFindActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(Object object) {
		onFindResult((FindPojo) object);
	}
	@Override
	public void onFailed(int code, String msg, Object object) {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		// -6 is the only failure code with its own text; every other code, including unknown ones,
		// shows find_password_err.
		if(code == -6) {
			activity.showToastRes(R.string.net_error);
		} else {
			activity.showToastRes(R.string.find_password_err);
		}
		AnalyticsEvents.endEvent("pwdfind", "fail");
	}
	@Override
	public void onCancel() {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		AnalyticsEvents.endEvent("pwdfind", "cancel");
	}
	
	
	public void onFindResult(FindPojo pojo) {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		try {
			if(pojo != null) {
				if(pojo.code == 0) {
					// The list is not checked, so a code-0 reply hands FindResultActivity to
					// startActivityWithAnim even with a null or empty list under "data".
					ArrayList<UserInfo> users = pojo.users;
					Intent it = new Intent(activity, FindResultActivity.class);
					it.putExtra("data", users);
					activity.startActivityWithAnim(it);
				} else {
					activity.showToast(pojo.msg);
				}
				AnalyticsEvents.onEventInt("pwdfind", pojo.code);
			} else {
				activity.showToastRes(R.string.net_request_err);
				AnalyticsEvents.endEvent("pwdfind", "null");
			}
		} catch(Exception e) {
			e.printStackTrace();
			activity.showToast(pojo.msg);
		}
		
	}
	
}
