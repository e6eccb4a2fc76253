/*
 * Finishes a login request for LoginActivity. Every outcome dismisses the progress dialog if it is
 * showing, and each path through handleLoginResult that does not throw records a 'login8'
 * analytics event. A reply with code 0 saves the account from the activity's fields. When vcode is
 * 'y', registration continues in RegistActivity; otherwise the account is marked valid, added to
 * SipManager and MainTabActivity opens. Failures show the server's description when there is one,
 * or fixed texts otherwise.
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
import com.quabevia.mobile.util.DeviceInfoUtil;

/**
 *	登录注册回调
 */
class LoginCallback implements IProviderCallback {
    
    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }
    
    final LoginActivity activity;
    
    @Override
    public void onSuccess(Object result) {
        handleLoginResult((LoginPojo) result);
    }
    
    @Override
    public void onCancel() {
        // The null and isShowing checks skip dialogs that were never created or are already
        // closed.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        AnalyticsEvents.endEvent("login8", "cancel");
    }
    
    @Override
    public void onFailed(int error, String errorDesc, Object bindObject) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        // Code -6 shows net_error ahead of errorDesc. Other codes show errorDesc, or login_err
        // when errorDesc is null or empty.
        if (error == -6) {//网络不可用
            activity.showToastRes(R.string.net_error);
        } else if (!TextUtils.isEmpty(errorDesc)) {
            activity.showToast(errorDesc);
        } else {
            activity.showToastRes(R.string.login_err);
        }
        AnalyticsEvents.endEvent("login8", "fail");
    }
    
    public void handleLoginResult(LoginPojo pojo) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            activity.progressDialog.cancel();
        }
        try {
            if (pojo != null) {
                if (pojo.code == 0) {
                    // A null vcode becomes an empty string, which takes the already-registered
                    // branch.
                    String vcode = TextUtils.isEmpty(pojo.vcode) ? "" : pojo.vcode;
                    String phoneNumber = activity.accountEdit.getText().toString();
                    if ("y".equals(vcode)) {
                        //表示还未注册，需要继续注册
                        UserPrefs.saveAccount(activity, activity.phoneNumber, phoneNumber, activity.pwdEdit.getText().toString());
                        DeviceInfoUtil.startDeviceInfoWriter();
                        activity.startActivityWithAnim(RegistActivity.class);
                    } else {
                        UserPrefs.saveAccount(activity, activity.phoneNumber, phoneNumber, activity.pwdEdit.getText().toString());
                        UserPrefs.setAccountValid(activity, true);
                        SipManager.addAccount(AppConfigure.getAppContext());
                        DeviceInfoUtil.startDeviceInfoWriter();
                        activity.startActivityWithAnim(MainTabActivity.class);
                        activity.finish();
                        // Clearing OtherPrefs.moneyInfo drops any cached balance.
                        // AccountMoneyCallback fills it again after the next successful query.
                        OtherPrefs.moneyInfo = null;
                    }
                    // The server message is shown on both code-0 branches, even after finish().
                    activity.showToast(pojo.msg);
                } else {
                    activity.showToast(pojo.msg);
                }
                // Code 0 and error codes alike are recorded as the event's integer value.
                AnalyticsEvents.onEventInt("login8", pojo.code);
            } else {
                activity.showToast(activity.getString(R.string.login_err));
                AnalyticsEvents.endEvent("login8", "null");
            }
        } catch (Exception e) {
            // An exception raised before the analytics call means no 'login8' event is recorded,
            // only this toast.
            activity.showToast(activity.getString(R.string.login_exception));
        }
    }
}
