/*
 * Singleton that starts a QQ login. auth gives bizFunc a QQOAuthLoginCallback holding this helper
 * and the caller's callback, then returns 0 at once; the outcome arrives later through that
 * callback.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.WnsLoginService;

public class QQOAuthHelper extends OAuthHelper {
	public static final String TAG = "QQOAuthHelper";

	private static final AuthHelper instance = new QQOAuthHelper();

	public static AuthHelper getInstance() {
		return instance;
	}

	@Override
	public int auth(IWnsCallback.WnsLoginCallback loginCallback, WnsLoginService.IBizFunction bizFunc) {
		bizFunc.getQQOauthInfo(new QQOAuthLoginCallback(QQOAuthHelper.this, loginCallback, bizFunc));
		return 0;
	}
}
