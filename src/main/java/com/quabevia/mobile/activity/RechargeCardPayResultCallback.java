/*
 * Processes the same card-payment response as RechargeCardPayCallback for RechargeCardActivity.
 * The only difference is that a null response or a thrown exception puts pay_err or
 * net_request_err into message, so each delivered response ends in a single showToast call. Code 0
 * clears the card and password fields, uses pay_res as the text, and either finishes or alerts
 * about a shortfall. Failures show net_error for -6 or net_request_err otherwise.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;
import android.view.View;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.PayPojo;

class RechargeCardPayResultCallback implements IProviderCallback {
	final RechargeCardActivity activity;
	
	RechargeCardPayResultCallback(RechargeCardActivity activity) {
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
			activity.showToastRes(R.string.net_request_err);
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
		try {
			if(pojo != null) {
				if(TextUtils.isEmpty(pojo.msg))message=null;
				else message=pojo.msg;
				if(pojo.code == 0) {
					message=pojo.pay_res;
					activity.cardNumEdit.setText("");
					activity.pwdEdit.setText("");
					if(activity.cardTypeSpinner.getVisibility() == View.VISIBLE) {
						// Example with the spinner visible: money 100 and a selected option of 50
						// give delta 50.0 and an alert. An option of 100 or more gives a delta of
						// 0 or less, and the activity finishes.
						double delta = activity.money - activity.moneyOptions[activity.cardTypeSpinner.getSelectedItemPosition()];
						if(delta > 0) {
							activity.showAlert(activity.getString(R.string.wxts), activity.getString(R.string.rechange_tip)+delta+activity.getString(R.string.rechange_tip2));
						} else {
							activity.finish();
						}
					} else {
						activity.finish();
					}
				}
				AnalyticsEvents.onEventInt(activity.isFlow?"flow":"recharge", pojo.code);
			} else {
				AnalyticsEvents.endEvent(activity.isFlow?"flow":"recharge", "null");
				message=activity.getString(R.string.pay_err);
			}
		} catch(Exception e) {
			// This overrides any text set earlier in the block, including pay_res.
			message=activity.getString(R.string.net_request_err);
			e.printStackTrace();
		}
		// This also runs after finish was called or while the alert is showing.
		activity.showToast(message);
	}
	
}
