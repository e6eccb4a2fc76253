/*
 * Handles RechargeCardActivity's card-payment response, closing the progress dialog first. A
 * code-0 reply clears both input fields and takes pay_res as the toast text. It then finishes the
 * activity, or, when the card-type spinner is visible and the chosen card is worth less than the
 * amount, shows an alert with the shortfall. Failures map code -6 to net_error and other codes to
 * net_request_err. Analytics use the "flow" event when isFlow is set and "recharge" otherwise.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;
import android.view.View;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.PayPojo;

class RechargeCardPayCallback implements IProviderCallback {
	final RechargeCardActivity activity;
	
	RechargeCardPayCallback(RechargeCardActivity activity) {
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
		String message=null;
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		try {
			if(pojo != null) {
				if(TextUtils.isEmpty(pojo.msg))message=null;
				else message=pojo.msg;
				// On success, pay_res replaces any msg already taken, so the final toast shows
				// pay_res.
				if(pojo.code == 0) {
					message=pojo.pay_res;
					activity.cardNumEdit.setText("");
					activity.pwdEdit.setText("");
					if(activity.cardTypeSpinner.getVisibility() == View.VISIBLE) {
						// Shortfall between the activity's money and the selected card's value in
						// moneyOptions, indexed by spinner position. For example, money 50 and a
						// card worth 30 give delta 20.0, which the alert shows between
						// rechange_tip and rechange_tip2.
						double delta = activity.money - activity.moneyOptions[activity.cardTypeSpinner.getSelectedItemPosition()];
						if(delta > 0) {
							activity.showAlert(activity.getString(R.string.wxts), activity.getString(R.string.rechange_tip)+delta+activity.getString(R.string.rechange_tip2));
						} else {
							// This branch covers a card worth exactly the amount or more.
							activity.finish();
						}
					} else {
						activity.finish();
					}
				}
				AnalyticsEvents.onEventInt(activity.isFlow?"flow":"recharge", pojo.code);
			} else {
				AnalyticsEvents.endEvent(activity.isFlow?"flow":"recharge", "null");
				// This path and the catch block toast directly and leave message unchanged for the
				// final showToast call.
				activity.showToastRes(R.string.pay_err);
			}
		} catch(Exception e) {
			activity.showToastRes(R.string.net_request_err);
			e.printStackTrace();
		}
		// This runs for every delivered response, including after finish or while the shortfall
		// alert is up.
		activity.showToast(message);
	}
	
}
