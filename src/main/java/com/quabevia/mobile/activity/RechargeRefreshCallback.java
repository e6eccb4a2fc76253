/*
 * Handles RechargeActivity's configuration refresh without reading the response body. After
 * closing the progress dialog, success is judged by whether OtherPrefs holds a non-empty goods
 * string. If so, that string is passed to showMeals with a refresh_success toast; otherwise
 * refresh_fail is shown. Transport failures show net_error for code -6 and refresh_fail otherwise,
 * and cancellation only closes the dialog.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.ConfPojo;

class RechargeRefreshCallback implements IProviderCallback {
	final RechargeActivity activity;
	
	RechargeRefreshCallback(RechargeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(Object object) {
		onConfResult((ConfPojo) object);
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
			activity.showToastRes(R.string.refresh_fail);
		}
	}
	@Override
	public void onCancel() {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
	}
	
	public void onConfResult(ConfPojo pojo) {
		if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
			activity.progressDialog.cancel();
		}
		// Stored goods are read instead of the pojo, so a delivered response with no stored goods
		// still reports a failed refresh.
		String goods=OtherPrefs.getGoods(activity);
		if(!TextUtils.isEmpty(goods)) {
			activity.showMeals(goods);
			activity.showToastRes(R.string.refresh_success);
		} else {
			activity.showToastRes(R.string.refresh_fail);
		}
	}
	
}
