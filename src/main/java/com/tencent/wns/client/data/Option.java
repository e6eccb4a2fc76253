package com.tencent.wns.client.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;

/**
 * The client's own settings, kept in the preferences file "wns_option". The put and remove calls
 * share one editor; nothing is stored until commit.
 */
public final class Option {

	private static final String PREFS_NAME = "wns_option";

	private static SharedPreferences.Editor editor;

	private Option() {
	}

	private static SharedPreferences prefs() {
		return Global.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static synchronized SharedPreferences.Editor edit() {
		if (editor == null) {
			editor = prefs().edit();
		}
		return editor;
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static SharedPreferences.Editor putString(String key, String value) {
		return edit().putString(key, value);
	}

	public static SharedPreferences.Editor putLong(String key, long value) {
		return edit().putLong(key, value);
	}

	public static SharedPreferences.Editor remove(String key) {
		return edit().remove(key);
	}

	public static boolean commit() {
		return edit().commit();
	}
}
