/*
 * Handles RechargeWayActivity's order request that precedes an SDK payment, closing the progress
 * dialog first. A code-0 reply carrying both orderid and callback is handed to payWithSdk, and the
 * method returns with no toast or analytics. A code-0 reply missing either value shows
 * orderid_null, and other codes show the server message. Failures show net_error for -6 or pay_err
 * otherwise, with analytics under "flow" or "recharge" depending on isFlow.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.PayPojo;

class RechargeWayPayCallback implements IProviderCallback {
	final RechargeWayActivity activity;
	
	RechargeWayPayCallback(RechargeWayActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(Object object) {
		onPayResult((PayPojo) object);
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
			activity.showToast(activity.getString(R.string.pay_err));
		}
		AnalyticsEvents.endEvent(activity.isFlow?"flow":"recharge", "fail");
	}
	@Override
	public void onCancel() {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		AnalyticsEvents.endEvent(activity.isFlow?"flow":"recharge", "cancel");
	}
	
	public void onPayResult(PayPojo pojo) {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		String message=null;
		if(pojo != null) {
			try {
				if(TextUtils.isEmpty(pojo.msg))message=null;
				else message=pojo.msg;
				if(pojo.code == 0) {
					String orderid=pojo.orderid;
					String callback=pojo.callback;
					if(TextUtils.isEmpty(orderid)||TextUtils.isEmpty(callback)) {
						message=activity.getString(R.string.orderid_null);
					} else {
						activity.payWithSdk(orderid, callback);
						// Returning here skips both the analytics event and the toast below.
						return;
					}
				}
			} catch(Exception e) {
				// Any exception replaces the message with net_request_err; the code is still
				// logged after the catch.
				message=activity.getString(R.string.net_request_err);
				e.printStackTrace();
			}
			AnalyticsEvents.onEventInt(activity.isFlow?"flow":"recharge", pojo.code);
		} else {
			AnalyticsEvents.endEvent(activity.isFlow?"flow":"recharge", "null");
			message=activity.getString(R.string.pay_err);
		}
		// A non-zero code with an empty msg leaves message null at this point.
		activity.showToast(message);
	}
	
}
