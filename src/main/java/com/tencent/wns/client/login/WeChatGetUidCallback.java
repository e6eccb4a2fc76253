/*
 * Relays the result of a uid lookup into the WeChat OAuth login flow: an error goes to the wrapped
 * WeChat OAuth callback, and a found user goes to the owner's helper with the owner's login
 * callback.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsResult;

class WeChatGetUidCallback implements InternalWnsCallback.WnsGetUidCallback {
    final InternalWnsCallback.WnsWechatOauthCallback callback;
    final WeChatOAuthLoginCallback owner;

    WeChatGetUidCallback(WeChatOAuthLoginCallback weChatOAuthLoginCallback, InternalWnsCallback.WnsWechatOauthCallback wnsWechatOauthCallback) {
        this.owner = weChatOAuthLoginCallback;
        this.callback = wnsWechatOauthCallback;
    }

    @Override // com.tencent.wns.client.login.inte.InternalWnsCallback.WnsGetUidCallback
    public void onError(int i, String str) {
        // WeChatOAuthLoginCallback passes itself as this callback, so errors reach its helper's
        // onFailed.
        this.callback.onError(i, str);
    }

    @Override // com.tencent.wns.client.login.inte.InternalWnsCallback.WnsGetUidCallback
    public void onGetUidFinished(InternalWnsResult.OauthUser oauthUser) {
        this.owner.weChatOAuthHelper.onSucc(this.owner.loginCallback, oauthUser);
    }
}
