/*
 * Drives the WeChat OAuth step after info is fetched: a non-empty string is sent to the business
 * function for a uid lookup, and a WeChatGetUidCallback routes that result back here. Errors go to
 * the helper's onFailed with the stored login callback and 0L.
 */
package com.tencent.wns.client.login;

import android.text.TextUtils;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.WnsLoginService;

class WeChatOAuthLoginCallback implements InternalWnsCallback.WnsWechatOauthCallback {
    final WnsLoginService.IBizFunction bizFunction;
    final IWnsCallback.WnsLoginCallback loginCallback;
    final WeChatOAuthHelper weChatOAuthHelper;

    WeChatOAuthLoginCallback(WeChatOAuthHelper weChatOAuthHelper, WnsLoginService.IBizFunction iBizFunction, IWnsCallback.WnsLoginCallback loginCallback) {
        this.weChatOAuthHelper = weChatOAuthHelper;
        this.bizFunction = iBizFunction;
        this.loginCallback = loginCallback;
    }

    @Override // com.tencent.wns.client.login.inte.InternalWnsCallback.WnsWechatOauthCallback
    public void onError(int i, String str) {
        this.weChatOAuthHelper.onFailed(this.loginCallback, 0L, i, str);
    }

    @Override // com.tencent.wns.client.login.inte.InternalWnsCallback.WnsWechatOauthCallback
    public void onGetInfoFinished(String apiVar) {
        if (TextUtils.isEmpty(apiVar)) {
            // A null or empty string stops the flow with code 604 before any uid lookup starts.
            onError(604, WnsError.getErrorMessage(604));
        } else {
            // This object serves as both owner and error target, so lookup failures come back
            // through onError above.
            this.bizFunction.getUid(WnsLoginService.OauthType.WECHAT_OAUTH, apiVar, new WeChatGetUidCallback(this, this));
        }
    }
}
