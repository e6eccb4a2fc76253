/*
 * Holds the signed-in OAuth accounts in a static map and persists them through Option under
 * CLIENTS_KEY. The stored form is device-key encrypted and written as hex. The map is loaded once,
 * when the singleton is built. auth sends a login to the WeChat or QQ helper, and on success those
 * helpers call addClient. Lookups accept either an openId or a uid; a miss on the key falls back
 * to a scan and caches the alias. Every map access locks on the map itself.
 */
package com.tencent.wns.client.login;

import QMF_PROTOCAL.QmfTokenInfo;

import android.provider.Settings;

import ralraro.buffer.ByteUtils;
import ralraro.crypt.DeviceIdCryptor;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;
import ralraro.request.EmptyValues;
import ralraro.request.TokenMapKey;

import com.tencent.base.Global;
import com.tencent.wns.client.data.Option;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.data.OAuthInfo;
import com.tencent.wns.client.login.data.OAuthToken;
import com.tencent.wns.client.login.inte.WnsLoginService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthManager {
	public static final String TAG = "AuthManager";

	public static final String CLIENTS_KEY = "AuthManager.CLIENTS";

	/**
	 * A value can sit under several keys: the openId from addClient, the uid after recovery, and
	 * any alias that findClient cached.
	 */
	private static final Map clients = new HashMap();

	private static AuthManager instance = new AuthManager();

	/**
	 * Uid of the last client passed to addClient. It is volatile because getSignedInUid reads it
	 * without taking the map lock.
	 */
	private volatile String signedIn = null;

	public static AuthManager getInstance() {
		return instance;
	}

	private AuthManager() {
		recoverClients();
	}

	/**
	 * Direct key lookup first. On a miss, a linear scan matches openId or uid and caches the hit
	 * under id. For example, a client stored under "o1" with uid "u1" is found by
	 * findClient("u1"), which then adds a "u1" key.
	 */
	private OAuthInfo findClient(String id) {
		if (id == null)
			return null;
		synchronized (clients) {

			OAuthInfo client = (OAuthInfo) clients.get(id);

			if (client == null) {
				Iterator<Map.Entry<String, OAuthInfo>> it = clients.entrySet().iterator();

				while (it.hasNext()) {
					Map.Entry<String, OAuthInfo> entry = it.next();

					if (entry.getValue().getOpenId().equals(id) || id.equals(entry.getValue().getUid())) {
						client = entry.getValue();
						break;
					}
				}

				if (client != null) {
					clients.put(id, client);
				}
			}

			return client;
		}
	}

	/**
	 * Before inserting, removes every entry matching the new openId and every entry matching the
	 * client's own openId or uid, so earlier records of the same account are dropped. The nested
	 * locks are on the same object, which is allowed because Java monitors are reentrant.
	 */
	public void addClient(String openId, OAuthInfo client) {
		synchronized (clients) {
			remove(openId);
			removeClient(client);

			clients.put(openId, client);
			signedIn = client.getUid();
			Logger.info(TAG, "saveClients client=" + client.toSimpleString());
			saveClients();
		}
	}

	/**
	 * Returns -1 for any type other than the two handled; otherwise returns whatever the helper
	 * returns.
	 */
	public int auth(WnsLoginService.OauthType type, IWnsCallback.WnsLoginCallback loginCallback,
			WnsLoginService.IBizFunction bizFunc) {
		int result = -1;
		switch (type) {
		case WECHAT_OAUTH:
			result = WeChatOAuthHelper.getInstance().auth(loginCallback, bizFunc);
			break;

		case QQ_OAUTH:
			result = QQOAuthHelper.getInstance().auth(loginCallback, bizFunc);
			break;

		}
		return result;
	}

	public void clear() {
		synchronized (clients) {
			clients.clear();
			saveClients();
		}
	}

	public WnsLoginService.OauthType getLoginType(String id) {
		OAuthInfo client = findClient(id);
		return null != client ? client.loginType : null;
	}

	public String getOpenid(String id) {
		OAuthInfo client = findClient(id);
		return client != null ? client.openId : null;
	}

	/**
	 * Builds the token blob sent with requests. The refresh token is UTF-8 encoded, or empty when
	 * absent. The extra map always carries the login type as decimal text and carries the openid
	 * only when a client was found. The result is null only when the UTF-8 encoding throws.
	 */
	public byte[] getQmfTokenInfo(String id) {
		int loginType;
		String openid;
		String rt;

		openid = null;
		rt = "";

		WnsLoginService.OauthType type = getLoginType(id);
		Map extra = new HashMap();
		// an unknown id has no login type
		if (type == null) {
			loginType = EmptyValues.EMPTY.value();
		} else {
			switch (type) {
			case WECHAT_OAUTH:
				loginType = EmptyValues.REFRESHTOKEN_WECHAT.value();
				break;

			case QQ_OAUTH:
				loginType = EmptyValues.REFRESHTOKEN_QQ.value();
				break;

			default:
				loginType = EmptyValues.EMPTY.value();
				break;
			}
		}

		// This is a second lookup, separate from the one inside getLoginType.
		OAuthInfo client = findClient(id);
		if (client != null) {
			rt = client.getRefToken().token;
			openid = client.openId;
			extra.put(TokenMapKey.TOKEN_MAP_OPENID_KEY.key(), openid.getBytes());
		}
		extra.put(TokenMapKey.TOKEN_MAP_LOGIN_TYPE_KEY.key(), String.valueOf(loginType).getBytes());

		try {
			return JceCodec.encodeStruct(
					new QmfTokenInfo(loginType, null != rt ? rt.getBytes("UTF-8") : new byte[0], extra));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public OAuthToken getToken(String id) {
		OAuthInfo client = findClient(id);
		return client != null ? client.getRefToken() : null;
	}

	public String getTokenStr(String id) {
		OAuthToken token = getToken(id);

		return token == null ? "" : token.token;
	}

	/** The user signed in last, while still kept here (requests go with their token info). */
	public String getSignedInUid() {
		return findClient(signedIn) != null ? signedIn : null;
	}

	public String getUid(String id) {
		OAuthInfo client = findClient(id);
		return client != null ? client.getUid() : null;
	}

	/**
	 * False both when no client matches id and when its token has expired.
	 */
	public boolean isTokenAvailable(String id) {
		OAuthToken token = getToken(id);
		return token != null && !token.isExpired();
	}

	/**
	 * Drops the key and every entry whose openId or uid equals id, which clears cached aliases
	 * too. Only the in-memory map changes; the stored copy is rewritten at the next addClient or
	 * clear.
	 */
	public void remove(String id) {
		if (id == null || id.length() == 0) {
			return;
		}

		synchronized (clients) {
			clients.remove(id);

			Iterator it = clients.entrySet().iterator();
			while (it.hasNext()) {
				OAuthInfo client = (OAuthInfo) ((Map.Entry) it.next()).getValue();
				if (id.equals(client.getOpenId()) || id.equals(client.getUid())) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Reverses saveClients: hex, then decrypt with the device key, then records split on ";" with
	 * fields split on "|". OAuthInfo.clientFactory parses each record, and a null result is logged
	 * and skipped. Records are keyed by uid, so duplicates written under several aliases collapse
	 * into one entry. A decrypt failure leaves the map empty.
	 */
	private void recoverClients() {
		String clientsStr = Option.getString(CLIENTS_KEY, "");
		if (clientsStr.length() <= 0) {
			Logger.info(TAG, "recoveryClients count= 0");
			return;
		}

		//hex字符的解密
		byte hexRegardedBuf[] = ByteUtils.hexToBytes(clientsStr);

		DeviceIdCryptor cryptor = new DeviceIdCryptor(getSaveKey());
		byte[] clientsContent = cryptor.decrypt(hexRegardedBuf);
		if (clientsContent == null) {
			Logger.warn(TAG, "recoveryClients decrypt failed");
			return;
		}


		clientsStr = new String(clientsContent);

		if (clientsStr.length() <= 0) {
			return;
		}

		// A trailing ";" produces an empty last item, which the length check below skips.
		String clientArray[] = clientsStr.split(";");

		synchronized (clients) {
			for (String item : clientArray) {
				if (item.length() <= 0)
					continue;

				String[] clientVars = item.split("\\|");

				OAuthInfo client = OAuthInfo.clientFactory(clientVars);

				String simpleInfo;
				if (client == null) {
					simpleInfo = "NULL";
				} else {
					clients.put(client.getUid(), client);
					simpleInfo = client.toSimpleString();
				}

				Logger.info(TAG, "recoveryClients client= " + simpleInfo);
			}

			Logger.info(TAG, "recoveryClients count= " + clients.size());
		}
	}

	private void removeClient(OAuthInfo user) {
		if (user != null) {
			remove(user.getOpenId());
			remove(user.getUid());
		}
	}

	/**
	 * Uses the device's ANDROID_ID bytes as the cipher key. The key is null when that setting is
	 * absent or reading it throws.
	 */
	private byte[] getSaveKey() {
		byte[] result = null;

		try {
			String androidId = Settings.Secure.getString(Global.getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (androidId != null) {
				result = androidId.getBytes();
			}
		} catch (Exception e) {
			Logger.debug(TAG, "getSaveKey failed,do something", e);
		}

		return result;
	}

	/**
	 * Writes the toString of every map value followed by ";". A client held under several keys is
	 * written once per key. An empty map, or an encryption failure, removes the stored entry
	 * instead of keeping old data.
	 */
	private void saveClients() {
		StringBuilder builder = new StringBuilder();

		synchronized (clients) {
			Iterator<OAuthInfo> it = clients.values().iterator();
			while (it.hasNext()) {
				builder.append(it.next().toString());
				builder.append(";");
			}

			if (builder.length() == 0) {
				Option.remove(CLIENTS_KEY).commit();
			} else {
				DeviceIdCryptor cryptor = new DeviceIdCryptor(getSaveKey());

				byte[] resultContent = cryptor.encrypt(builder.toString().getBytes());
				if (resultContent != null) {
					Option.putString(CLIENTS_KEY, ByteUtils.bytesToHex(resultContent)).commit();
				} else {
					Option.remove(CLIENTS_KEY).commit();
					Logger.warn(TAG, "saveClients encrypt failed");
				}
			}

			Logger.info(TAG, "saveClients client size=" + clients.size() + ", save str len=" + builder.length());
		}
	}
}
