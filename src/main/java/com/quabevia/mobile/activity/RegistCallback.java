/*
 * Handles the registration reply for RegistActivity, closing its progress dialog first in each
 * outcome. A code-0 reply with vcode y starts the code countdown on the activity's handler; any
 * other code-0 reply turns fast mode off, marks the account valid, adds the SIP account, opens
 * MainTabActivity, finishes and clears cached money info. Non-zero codes toast the server message,
 * and the regist8 event records the code or a fail, cancel or null reason.
 */
package com.quabevia.mobile.activity;

import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.SipManager;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.pojo.LoginPojo;

class RegistCallback implements IProviderCallback {

    final RegistActivity activity;

    RegistCallback(RegistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        handleRegistResult((LoginPojo) result);
    }

    @Override
    public void onFailed(int errorCode, String message, Object response) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        // -6 gives net_error, any other failure code net_request_err.
        if (errorCode == -6) {
            activity.showToastRes(R.string.net_error);
        } else {
            activity.showToastRes(R.string.net_request_err);
        }
        AnalyticsEvents.endEvent("regist8", "fail");
    }

    @Override
    public void onCancel() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        AnalyticsEvents.endEvent("regist8", "cancel");
    }

    public void handleRegistResult(LoginPojo pojo) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        try {
            if (pojo != null) {
                if (pojo.code == 0) {
                    // A blank vcode becomes empty, so only the exact value y takes the countdown
                    // branch.
                    String vcode = TextUtils.isEmpty(pojo.vcode) ? "" : pojo.vcode;
                    if ("y".equals(vcode)) {
                        // Posting the countdown task runs it at once; it then reposts itself each
                        // second until the count reaches zero.
                        activity.handler.post(activity.countdownTask);
                    } else {
                        OtherPrefs.setFast(activity, false);
                        UserPrefs.setAccountValid(activity, true);
                        SipManager.addAccount(AppConfigure.getAppContext());
                        activity.startActivityWithAnim(MainTabActivity.class);
                        activity.finish();
                        OtherPrefs.moneyInfo = null;
                    }
                } else {
                    activity.showToast(pojo.msg);
                }
                AnalyticsEvents.onEventInt("regist8", pojo.code);
            } else {
                activity.showToast(activity.getString(R.string.net_request_err));
                AnalyticsEvents.endEvent("regist8", "null");
            }

        } catch (Exception e) {
            // Exceptions thrown by any step above become the request-error toast, and the
            // analytics call is skipped if the throw came before it.
            activity.showToast(activity.getString(R.string.net_request_err));
        }
    }
}
