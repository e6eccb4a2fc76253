/*
 * Drives the QQ OAuth step after user info is fetched: with both strings present it asks the
 * business function for a uid, and a QQGetUidCallback routes that result back here. Errors go to
 * the helper's onFailed with the stored login callback and 0L.
 */
package com.tencent.wns.client.login;

import android.text.TextUtils;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.WnsLoginService;

class QQOAuthLoginCallback implements InternalWnsCallback.WnsQQOauthCallback {
    final WnsLoginService.IBizFunction bizFunction;
    final IWnsCallback.WnsLoginCallback loginCallback;
    final QQOAuthHelper qqOAuthHelper;

    QQOAuthLoginCallback(QQOAuthHelper qqOAuthHelper, IWnsCallback.WnsLoginCallback loginCallback, WnsLoginService.IBizFunction iBizFunction) {
        this.qqOAuthHelper = qqOAuthHelper;
        this.loginCallback = loginCallback;
        this.bizFunction = iBizFunction;
    }

    @Override // com.tencent.wns.client.login.inte.InternalWnsCallback.WnsQQOauthCallback
    public void onError(int i, String str) {
        this.qqOAuthHelper.onFailed(this.loginCallback, 0L, i, str);
    }

    @Override // com.tencent.wns.client.login.inte.InternalWnsCallback.WnsQQOauthCallback
    public void onGetInfoFinished(String str, String str2, long j) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            // A null or empty value in either string stops the flow with code 604 before any uid
            // lookup starts.
            onError(604, WnsError.getErrorMessage(604));
        } else {
            // This object is both owner and error target, so lookup failures come back through
            // onError above.
            this.bizFunction.getUid(WnsLoginService.OauthType.QQ_OAUTH, str, str2, j, new QQGetUidCallback(this, this));
        }
    }
}
