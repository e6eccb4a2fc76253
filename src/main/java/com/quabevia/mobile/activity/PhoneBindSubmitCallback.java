/*
 * Handles PhoneBindActivity's bind submission, closing the progress dialog first. Code 0 saves the
 * activity's phone number to UserPrefs, starts the device-info writer, finishes the activity and
 * shows the server message or bind_success. Other codes show the server message only if it is
 * non-empty. A null response or a thrown exception shows bind_err, and results are logged under
 * "bind8".
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.pojo.BasePojo;
import com.quabevia.mobile.util.DeviceInfoUtil;

class PhoneBindSubmitCallback implements IProviderCallback {
	final PhoneBindActivity activity;
	
	PhoneBindSubmitCallback(PhoneBindActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(Object object) {
		onBindResult((BasePojo) object);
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
		AnalyticsEvents.endEvent("bind8", "fail");
	}
	@Override
	public void onCancel() {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		AnalyticsEvents.endEvent("bind8", "cancel");
	}
	
	public void onBindResult(BasePojo pojo) {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		String message=null;
		try {
			if(pojo != null) {
				if(TextUtils.isEmpty(pojo.msg))message=null;
				else message=pojo.msg;
				if(pojo.code == 0) {
					// The saved number is the activity's phone field, not a value taken from the
					// response.
					UserPrefs.setPhone(activity, activity.phone);
					DeviceInfoUtil.startDeviceInfoWriter();
					// Success always shows some text: the server message if present, otherwise
					// bind_success.
					if(message==null)message=activity.getString(R.string.bind_success);
					activity.finish();
				}
				AnalyticsEvents.onEventInt("bind8", pojo.code);
			} else {
				message=activity.getString(R.string.bind_err);
				AnalyticsEvents.endEvent("bind8", "null");
			}
		} catch(Exception e) {
			message=activity.getString(R.string.bind_err);
			e.printStackTrace();
		}
		// At most one toast appears per response; a non-zero code with an empty msg shows none.
		if(message!=null)activity.showToast(message);
	}
	
}
