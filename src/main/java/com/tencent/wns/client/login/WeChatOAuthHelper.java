/*
 * Singleton that starts a WeChat login through bizFunc.getWechatOauthInfo and returns 0 at once.
 * Unlike the QQ callback, WeChatOAuthLoginCallback takes bizFunc before the login callback.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.WnsLoginService;

public class WeChatOAuthHelper extends OAuthHelper {
	public static final String TAG = "WeChatOAuthHelper";

	private static final AuthHelper instance = new WeChatOAuthHelper();

	public static AuthHelper getInstance() {
		return instance;
	}

	@Override
	public int auth(IWnsCallback.WnsLoginCallback loginCallback, WnsLoginService.IBizFunction bizFunc) {
		bizFunc.getWechatOauthInfo(new WeChatOAuthLoginCallback(WeChatOAuthHelper.this, bizFunc, loginCallback));
		return 0;
	}
}
