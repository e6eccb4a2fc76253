/*
 * Callbacks for the sign-in steps; each gets either an error code and message or that step's
 * result.
 */
package com.tencent.wns.client.login.inte;

/**
 * The steps of a sign-in report back through these.
 */
public interface InternalWnsCallback {

	interface WnsGetUidCallback {

		void onError(int code, String message);

		void onGetUidFinished(InternalWnsResult.OauthUser user);
	}

	interface WnsQQOauthCallback {

		void onError(int code, String message);

		/**
		 * ttl is the token's lifetime, handed on to IBizFunction.getUid.
		 */
		void onGetInfoFinished(String openId, String token, long ttl);
	}

	interface WnsWechatOauthCallback {

		void onError(int code, String message);

		void onGetInfoFinished(String code);
	}
}
