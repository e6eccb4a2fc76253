package com.tencent.wns.client.login.inte;

import com.tencent.wns.client.inte.IWnsCallback;

/**
 * Sign-in through QQ or WeChat. The app supplies the steps only it can take (IBizFunction): the
 * provider's sign-in and the exchange of its token for a uid.
 */
public interface WnsLoginService {

	OauthType getLoginType(String user);

	String getOpenId(String user);

	String getToken(String user);

	void login(OauthType type, IWnsCallback.WnsLoginCallback callback);

	void login(String user, OauthType type, IWnsCallback.WnsLoginCallback callback);

	void logoff(String user, IWnsCallback.WnsLogoffCallback callback);

	/** The providers; the ordinal is what the saved sign-ins store. */
	enum OauthType {
		/**
		 * Order matters: saved sign-ins store the ordinal, so inserting or reordering constants
		 * changes what stored rows mean.
		 */
		WECHAT_OAUTH, QQ_OAUTH;

		/** The type with this ordinal; IllegalArgumentException for any other number. */
		public static OauthType fromOrdinal(int ordinal) {
			OauthType[] types = values();
			// Guards stored data holding an ordinal this build does not know, e.g. 2 when there
			// are two types.
			if (ordinal < 0 || ordinal >= types.length) {
				throw new IllegalArgumentException("no OauthType " + ordinal);
			}
			return types[ordinal];
		}
	}

	interface IBizFunction {

		void getQQOauthInfo(InternalWnsCallback.WnsQQOauthCallback callback);

		void getWechatOauthInfo(InternalWnsCallback.WnsWechatOauthCallback callback);

		/** QQ: the open id, the access token and its lifetime. */
		void getUid(OauthType type, String openId, String token, long ttl, InternalWnsCallback.WnsGetUidCallback callback);

		/** WeChat: the authorization code. */
		void getUid(OauthType type, String code, InternalWnsCallback.WnsGetUidCallback callback);
	}
}
