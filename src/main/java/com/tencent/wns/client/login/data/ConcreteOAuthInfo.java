package com.tencent.wns.client.login.data;

import com.tencent.wns.client.login.inte.WnsLoginService;

import java.util.HashMap;
import java.util.Map;

/**
 * A saved sign-in with the extra values its sign-in brought (not saved with it).
 */
public class ConcreteOAuthInfo extends OAuthInfo {

	/**
	 * Kept in memory only. HashMap accepts a null key or value, and adding under an existing key
	 * replaces the old value.
	 */
	private final Map<String, Object> extras = new HashMap<String, Object>();

	public ConcreteOAuthInfo(WnsLoginService.OauthType oauthType) {
		super(oauthType);
	}

	public void addExtra(String key, Object value) {
		extras.put(key, value);
	}

	public Object getExtra(String key) {
		return extras.get(key);
	}
}
