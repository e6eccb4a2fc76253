/*
 * Shared completion logic for the OAuth helpers: it turns a login outcome into a WnsLoginResult
 * for the caller's callback.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.data.ConcreteOAuthInfo;
import com.tencent.wns.client.login.data.OAuthToken;
import com.tencent.wns.client.login.inte.InternalWnsResult;

public abstract class OAuthHelper extends AuthHelper {

	/**
	 * code is stored as the sub code; getWnsCode later maps it to a main code.
	 */
	protected void onFailed(IWnsCallback.WnsLoginCallback loginCallback, long uin, int code, String msg) {
		if (loginCallback != null) {
			WnsResult.WnsLoginResult result = new WnsResult.WnsLoginResult();
			result.setWnsCode(code);
			result.setErrMsg(msg);
			loginCallback.onLoginFinished(result);

		}
	}

	/**
	 * The account is stored through addClient before the callback fires. That save also persists
	 * it and marks it as signed in, so the callback already sees it in AuthManager. A null user
	 * reports failure code 604.
	 */
	protected void onSucc(IWnsCallback.WnsLoginCallback loginCallback, InternalWnsResult.OauthUser user) {
		if (user != null) {
			ConcreteOAuthInfo client = new ConcreteOAuthInfo(user.getLoginType());
			client.openId = user.getOpenid();
			client.refToken = new OAuthToken(user.getToken(), user.getTtl());
			client.uid = user.getUid();
			client.addExtra("extraBusiBuff", user.getExtra());
			AuthManager.getInstance().addClient(client.openId, client);
			if (loginCallback != null) {
				WnsResult.WnsLoginResult result = new WnsResult.WnsLoginResult();
				result.setUid(user.getUid());
				result.setExtra(user.getExtra());
				loginCallback.onLoginFinished(result);
			}
		} else {
			onFailed(loginCallback, 0, 604, WnsError.getErrorMessage(604));
		}
	}
}
