/*
 * Handles the pay-order reply for the recharge activity, which records analytics under flow or
 * recharge depending on isFlow. Each outcome first closes the progress dialog. A code-0 reply with
 * a non-empty tn hands it to startUnionPay and returns without a toast, while other replies end
 * with showToast.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.PayPojo;

class RechargePayCallback implements IProviderCallback {

    final RechargeWayActivity activity;

    RechargePayCallback(RechargeWayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        handlePayResult((PayPojo) result);
    }

    public void handlePayResult(PayPojo pojo) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }

        String msg = null;
        if (pojo != null) {
            try {
                // For non-zero codes the server message, or null when blank, is what gets passed
                // to showToast at the end.
                msg = TextUtils.isEmpty(pojo.msg) ? null : pojo.msg;
                if (pojo.code == 0) {
                    // A missing pay_data throws NullPointerException here, which the catch turns
                    // into the request-error message.
                    String tn = pojo.pay_data.tn;
                    if (!TextUtils.isEmpty(tn)) {
                        activity.startUnionPay(tn);
                        // Returning skips both the analytics event and the toast once a payment
                        // has been started.
                        return;
                    } else {
                        msg = activity.getString(R.string.orderid_null);
                    }
                }
            } catch (Exception e) {
                msg = activity.getString(R.string.net_request_err);
                e.printStackTrace();
            }
            // Reached for every non-null reply except a started payment, including after an
            // exception.
            AnalyticsEvents.onEventInt(activity.isFlow ? "flow" : "recharge", pojo.code);
        } else {
            AnalyticsEvents.endEvent(activity.isFlow ? "flow" : "recharge", "null");
            msg = activity.getString(R.string.pay_err);
        }
        activity.showToast(msg);
    }

    @Override
    public void onFailed(int errorCode, String message, Object response) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        // -6 gives net_error; any other failure code gives pay_err.
        if (errorCode == -6) {
            activity.showToastRes(R.string.net_error);
        } else {
            activity.showToast(activity.getString(R.string.pay_err));
        }
        AnalyticsEvents.endEvent(activity.isFlow ? "flow" : "recharge", "fail");
    }

    @Override
    public void onCancel() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        AnalyticsEvents.endEvent(activity.isFlow ? "flow" : "recharge", "cancel");
    }
}
