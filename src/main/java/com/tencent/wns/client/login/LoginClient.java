/*
 * Implements WnsLoginService on top of AuthManager. Account queries go to the AuthManager
 * singleton, new logins go to AuthManager.auth with the stored bizFunction, and logoff removes the
 * local record before resetting the WNS service.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.InternalWnsService;
import com.tencent.wns.client.login.inte.WnsLoginService;

public class LoginClient implements WnsLoginService {

	private WnsLoginService.IBizFunction bizFunction;
	private InternalWnsService wnsService;

	/**
	 * Both arguments are required; a null in either throws IllegalArgumentException.
	 */
	public LoginClient(InternalWnsService wnsService, WnsLoginService.IBizFunction bizFunction) {
		if (wnsService == null || bizFunction == null) {
			throw new IllegalArgumentException("must provide  non-null implementation");
		}

		this.wnsService = wnsService;
		this.bizFunction = bizFunction;
	}

	@Override
	public WnsLoginService.OauthType getLoginType(String user) {
		return AuthManager.getInstance().getLoginType(user);
	}

	@Override
	public String getOpenId(String user) {
		return AuthManager.getInstance().getOpenid(user);
	}

	@Override
	public String getToken(String user) {
		return AuthManager.getInstance().getTokenStr(user);
	}

	@Override
	public void login(OauthType type, IWnsCallback.WnsLoginCallback callback) {
		AuthManager.getInstance().auth(type, callback, bizFunction);
	}

	/**
	 * Starts no login. It only reports whether the stored token for user is present and unexpired.
	 * If not, the sub code is set to 584 with WnsError's message for it. Without a callback
	 * nothing happens.
	 */
	@Override
	public void login(String user, OauthType type, IWnsCallback.WnsLoginCallback callback) {
		if (callback != null) {
			boolean isAccountAvailable = AuthManager.getInstance().isTokenAvailable(user);
			WnsResult.WnsLoginResult result = new WnsResult.WnsLoginResult();
			if(!isAccountAvailable) {
				result.setWnsCode(584);
				result.setErrMsg(WnsError.getErrorMessage(result.getWnsSubCode()));
			}
			callback.onLoginFinished(result);
		}
	}

	@Override
	public void logoff(String user, IWnsCallback.WnsLogoffCallback callback) {
		AuthManager.getInstance().remove(user);
		wnsService.reset(callback);
	}

}
