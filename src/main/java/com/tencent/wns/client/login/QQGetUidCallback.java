/*
 * Relays the result of a uid lookup into the QQ OAuth login flow: an error goes to the wrapped QQ
 * OAuth callback, and a found user goes to the owner's helper together with the owner's login
 * callback.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsResult;

class QQGetUidCallback implements InternalWnsCallback.WnsGetUidCallback {
    final InternalWnsCallback.WnsQQOauthCallback callback;
    final QQOAuthLoginCallback owner;

    QQGetUidCallback(QQOAuthLoginCallback qQOAuthLoginCallback, InternalWnsCallback.WnsQQOauthCallback wnsQQOauthCallback) {
        this.owner = qQOAuthLoginCallback;
        this.callback = wnsQQOauthCallback;
    }

    @Override // com.tencent.wns.client.login.inte.InternalWnsCallback.WnsGetUidCallback
    public void onError(int i, String str) {
        // QQOAuthLoginCallback passes itself as this callback, so errors reach its helper's
        // onFailed.
        this.callback.onError(i, str);
    }

    @Override // com.tencent.wns.client.login.inte.InternalWnsCallback.WnsGetUidCallback
    public void onGetUidFinished(InternalWnsResult.OauthUser oauthUser) {
        owner.qqOAuthHelper.onSucc(owner.loginCallback, oauthUser);
    }
}
