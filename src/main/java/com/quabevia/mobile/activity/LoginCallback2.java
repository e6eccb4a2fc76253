/*
 * Handles the login reply for the authenticator activity, first dismissing the login dialog in
 * each outcome. A code-0 reply saves the account and starts the device-info writer, then either
 * opens RegistActivity when vcode is y or marks the account valid, adds the SIP account and
 * finishes through finishLogin2 or finishConfirmCredentials2. Other codes and null replies toast a
 * message and record the login8 analytics event.
 */
package com.quabevia.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AnalyticsEvents;
import com.quabevia.mobile.app.SipManager;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.pojo.LoginPojo;
import com.quabevia.mobile.util.DeviceInfoUtil;

class LoginCallback2 implements IProviderCallback {

    private final Dialog dialog;
    final AuthenticatorActivity activity;

    LoginCallback2(AuthenticatorActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object result) {
        handleLoginResult((LoginPojo) result);
    }

    @Override
    public void onFailed(int errorCode, String message, Object response) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.cancel();
        }
        // Failure text priority: -6 gives net_error, else the framework's message if not blank,
        // else login_err.
        if (errorCode == -6) {
            activity.showToast(R.string.net_error);
        } else if (!TextUtils.isEmpty(message)) {
            activity.showToast(message);
        } else {
            activity.showToast(R.string.login_err);
        }
        AnalyticsEvents.endEvent("login8", "fail");
    }

    @Override
    public void onCancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.cancel();
        }
        AnalyticsEvents.endEvent("login8", "cancel");
    }

    public void handleLoginResult(LoginPojo pojo) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.cancel();
        }
        try {
            if (pojo != null) {
                if (pojo.code == 0) {
                    // A null or empty vcode becomes empty, so only the exact value y takes the
                    // verification branch.
                    String vcode = TextUtils.isEmpty(pojo.vcode) ? "" : pojo.vcode;
                    // The uid and password are read from the edit fields as they stand when the
                    // reply arrives, not when the request was sent.
                    String uid = activity.accountEdit.getText().toString();
                    if ("y".equals(vcode)) {
                        UserPrefs.saveAccount(activity, activity.phoneNumber, uid, activity.pwdEdit.getText().toString()); //保存账户
                        DeviceInfoUtil.startDeviceInfoWriter();
                        Intent intent = new Intent(activity, RegistActivity.class);
                        activity.startActivity(intent);
                        activity.showToast(pojo.msg);
                    } else {
                        UserPrefs.saveAccount(activity, activity.phoneNumber, uid, activity.pwdEdit.getText().toString()); //保存账户
                        UserPrefs.setAccountValid(activity, true);
                        SipManager.addAccount(AppConfigure.getAppContext());
                        DeviceInfoUtil.startDeviceInfoWriter();
                        // confirmCredentials picks the exit path: a normal login finishes through
                        // finishLogin2, a credential check reports true through
                        // finishConfirmCredentials2.
                        if (!activity.confirmCredentials) {
                            activity.finishLogin2();
                        } else {
                            activity.finishConfirmCredentials2(true);
                        }
                    }
                } else {
                    activity.showToast(pojo.msg);
                }
                // Logged for non-null replies once the branch above completes without throwing.
                AnalyticsEvents.onEventInt("login8", pojo.code);
            } else {
                activity.showToast(activity.getString(R.string.login_err));
                AnalyticsEvents.endEvent("login8", "null");
            }
        } catch (Exception e) {
            // Any exception above, such as from saving the account or starting an activity, ends
            // in the login_exception toast, and the analytics call is skipped when the throw came
            // before it.
            activity.showToast(activity.getString(R.string.login_exception));
        }
    }
}
