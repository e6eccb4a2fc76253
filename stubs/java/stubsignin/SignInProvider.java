package stubsignin;

import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsResult;
import com.tencent.wns.client.login.inte.WnsLoginService;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ and WeChat sign-in providers and the account service behind them, in the
 * role the push client gives the app: WnsLoginService.IBizFunction, which LoginClient takes. No
 * real QQ or WeChat. Its one local user signs in at once (or refuses, after refuse(true)); it
 * issues its own random access tokens (QQ) and one-time codes (WeChat), turns a token or code it
 * issued into the user's uid and a session token, and refuses any other. check() answers which
 * uid a session token belongs to, for a server that receives it with a request. Callbacks come
 * at once, on the caller's thread.
 */
public final class SignInProvider implements WnsLoginService.IBizFunction {

	/** The code a refused sign-in or a token this provider did not issue is answered with. */
	public static final int REFUSED = 604;
	/** Lifetime of what it issues, in milliseconds. */
	public static final long TTL = 2 * 60 * 60 * 1000L;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String[]> accessTokens = new HashMap<String, String[]>(); // token -> openId, expiry
	private final Map<String, String> codes = new HashMap<String, String>(); // code -> openId
	private final Map<String, String> uids = new HashMap<String, String>(); // openId -> uid
	private final Map<String, String> sessions = new HashMap<String, String>(); // session token -> uid
	private volatile boolean refusing;

	/** While set, the user turns every sign-in down at the provider. */
	public void refuse(boolean refuse) {
		refusing = refuse;
	}

	/** The uid a session token was issued to; null for a token this provider did not issue. */
	public synchronized String check(String sessionToken) {
		return sessionToken == null ? null : sessions.get(sessionToken);
	}

	@Override
	public void getQQOauthInfo(InternalWnsCallback.WnsQQOauthCallback callback) {
		if (refusing) {
			callback.onError(REFUSED, "QQ sign-in refused by the user");
			return;
		}
		String openId = "qq-openid-1";
		String token = newToken();
		synchronized (this) {
			accessTokens.put(token, new String[] { openId, String.valueOf(System.currentTimeMillis() + TTL) });
		}
		callback.onGetInfoFinished(openId, token, TTL);
	}

	@Override
	public void getWechatOauthInfo(InternalWnsCallback.WnsWechatOauthCallback callback) {
		if (refusing) {
			callback.onError(REFUSED, "WeChat sign-in refused by the user");
			return;
		}
		String code = newToken();
		synchronized (this) {
			codes.put(code, "wx-openid-1");
		}
		callback.onGetInfoFinished(code);
	}

	@Override
	public void getUid(WnsLoginService.OauthType type, String openId, String token, long ttl,
			InternalWnsCallback.WnsGetUidCallback callback) {
		String[] issued;
		synchronized (this) {
			issued = accessTokens.get(token);
		}
		if (type != WnsLoginService.OauthType.QQ_OAUTH || issued == null || !issued[0].equals(openId)
				|| Long.parseLong(issued[1]) < System.currentTimeMillis()) {
			callback.onError(REFUSED, "QQ access token not issued here, or expired");
			return;
		}
		callback.onGetUidFinished(user(type, openId));
	}

	@Override
	public void getUid(WnsLoginService.OauthType type, String code, InternalWnsCallback.WnsGetUidCallback callback) {
		String openId;
		synchronized (this) {
			openId = codes.remove(code);
		}
		if (type != WnsLoginService.OauthType.WECHAT_OAUTH || openId == null) {
			callback.onError(REFUSED, "WeChat code not issued here, or used");
			return;
		}
		callback.onGetUidFinished(user(type, openId));
	}

	/** The signed-in user: the uid of this open id (the same each time) and a new session token. */
	private synchronized InternalWnsResult.OauthUser user(final WnsLoginService.OauthType type, final String openId) {
		String known = uids.get(openId);
		if (known == null) {
			known = String.valueOf(10000 + uids.size() + 1);
			uids.put(openId, known);
		}
		final String uid = known;
		final String session = newToken();
		sessions.put(session, uid);
		return new InternalWnsResult.OauthUser() {
			public WnsLoginService.OauthType getLoginType() {
				return type;
			}

			public String getOpenid() {
				return openId;
			}

			public String getToken() {
				return session;
			}

			public long getTtl() {
				return TTL;
			}

			public String getUid() {
				return uid;
			}

			public Object getExtra() {
				return null;
			}
		};
	}

	private String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
