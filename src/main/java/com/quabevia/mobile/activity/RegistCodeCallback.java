/*
 * Handles the reply to a verification-code request for RegistActivity. Failures and cancels close
 * the progress dialog and end the registcode analytics event. A reply starts the button countdown
 * whatever its code, then toasts the server message.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.protocol.pojo.LoginPojo;

class RegistCodeCallback implements IProviderCallback {

    final RegistActivity activity;

    RegistCodeCallback(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        handleRegistCodeResult((LoginPojo) result);
    }

    @Override
    public void onFailed(int errorCode, String message, Object response) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        if (errorCode == -6) {
            activity.showToastRes(R.string.net_error);
        } else {
            // -6 gives net_error, other failure codes bind_err.
            activity.showToastRes(R.string.bind_err);
        }
        AnalyticsEvents.endEvent("registcode", "fail");
    }

    @Override
    public void onCancel() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        AnalyticsEvents.endEvent("registcode", "cancel");
    }

    public void handleRegistCodeResult(LoginPojo pojo) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        // The countdown starts even for a null reply or a non-zero code, so the code button is
        // disabled for the countdown after any reply.
        activity.handler.post(activity.countdownTask);
        String msg = null;
        if (pojo != null) {
            msg = TextUtils.isEmpty(pojo.msg) ? null : pojo.msg;
            AnalyticsEvents.onEventInt("registcode", pojo.code);
        } else {
            // A null reply toasts the request error here, then showToast is still called below
            // with msg null.
            activity.showToastRes(R.string.net_request_err);
            AnalyticsEvents.endEvent("registcode", "null");
        }
        activity.showToast(msg);
    }
}
