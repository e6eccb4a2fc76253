/*
 * Receives the result of the update check started from the about screen. Every outcome first
 * dismisses the progress dialog and records an update8 analytics event. A result with code 0 shows
 * the update dialog when a usable download url is present and shows no toast. Other codes toast
 * the server message, or the is-new text when that message is empty.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.UpdatePojo;

class UpdateCheckCallback implements IProviderCallback {

	final AboutActivity activity;
	String message;

	UpdateCheckCallback(AboutActivity activity) {
		this.activity = activity;
		this.message = activity.getResources().getString(R.string.is_new);
	}

	@Override
	public void onSuccess(Object result) {
		handleUpdateResult((UpdatePojo) result);
	}

	public void handleUpdateResult(UpdatePojo updateP) {
		dismissProgressDialog();

		if (updateP != null) {
			try {
				message = TextUtils.isEmpty(updateP.msg) ? activity.getResources().getString(R.string.is_new) : updateP.msg;

				if (updateP.code == 0) {
					// Code 0 clears the message so no toast follows; the dialog alone reports an
					// update.
					message = null;

					if (updateP.data != null) {
						UpdatePojo.Data data = updateP.data;

						// A url of 10 characters or fewer counts as absent, so the user sees
						// neither the dialog nor a toast.
						if (data != null && data.down_url != null && data.down_url.length() > 10) {
							activity.showUpdateDialog(data.version, data.tips, data.down_url, data.forced_flag);
						}
					}
				}

				AnalyticsEvents.onEventInt("update8", updateP.code);
			} catch (Exception e) {
				// Any exception while reading the result replaces the message with the
				// request-error text.
				message = activity.getString(R.string.net_request_err);
				e.printStackTrace();
			}
		} else {
			message = activity.getString(R.string.net_request_err);
			AnalyticsEvents.endEvent("update8", "null");
		}
		if (null != message) {
			activity.showToast(message);
		}
	}

	@Override
	public void onFailed(int code, String msg, Object data) {
		dismissProgressDialog();

		// -6: no network
		if (code == -6) {
			activity.showToastRes(R.string.net_error);
		} else {
			activity.showToastRes(R.string.net_request_err);
		}

		AnalyticsEvents.endEvent("update8", "fail");
	}

	@Override
	public void onCancel() {
		dismissProgressDialog();

		AnalyticsEvents.endEvent("update8", "cancel");
	}

	private void dismissProgressDialog() {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
	}

}
