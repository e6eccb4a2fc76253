package com.tencent.wns.client.login.inte;

/**
 * What a finished sign-in gives.
 */
public interface InternalWnsResult {

	interface OauthUser {

		/**
		 * The provider these openid and token values belong to.
		 */
		WnsLoginService.OauthType getLoginType();

		String getOpenid();

		String getToken();

		/** The token's lifetime in milliseconds. */
		long getTtl();

		String getUid();

		Object getExtra();
	}
}
