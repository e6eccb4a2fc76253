/*
 * Reads and writes server settings in the sys.in preference store through DeviceInfo: one HTTP
 * address, a set of addresses, a signing key and a password key. Each setter writes one key, and
 * each getter returns an empty string when nothing has been saved under its key.
 */
package com.quabevia.mobile.app;

import android.content.Context;

import com.quabevia.mobile.util.DeviceInfo;

public class SysPrefs {

	private static final String PREFS_NAME = "sys.in";

	/**
	 * http地址
	 */
	public final static String KEY_HTTP_URL = "prefs_http_url";

	/** http地址们  */
	public final static String KEY_HTTP_URLS = "prefs_http_urls";

	/**
	 *  签名用的标识
	 */
	public final static String KEY_SIGN_KEY = "prefs_sign_key";
	/** 用户密码 密钥 */
	public final static String KEY_PWD_KEY = "prefs_pwd_key";

	public static void setHttpUrl(Context context, String value){
		DeviceInfo.putString(context, PREFS_NAME, KEY_HTTP_URL, value);
	}
	public static String getHttpUrl(Context context){
		return DeviceInfo.getString(context, PREFS_NAME, KEY_HTTP_URL, "");
	}
	/**
	 * All addresses are kept as a single string; how they are joined and split is left to the
	 * callers.
	 */
	public static void setHttpUrls(Context context, String value){
		DeviceInfo.putString(context, PREFS_NAME, KEY_HTTP_URLS, value);
	}
	public static String getHttpUrls(Context context){
		return DeviceInfo.getString(context, PREFS_NAME, KEY_HTTP_URLS, "");
	}

	public static void setSignKey(Context context, String value){
		DeviceInfo.putString(context, PREFS_NAME, KEY_SIGN_KEY, value);
	}
	public static String getSignKey(Context context){
		return DeviceInfo.getString(context, PREFS_NAME, KEY_SIGN_KEY, "");
	}
	public static void setPwdKey(Context context, String value){
		DeviceInfo.putString(context, PREFS_NAME, KEY_PWD_KEY, value);
	}
	public static String getPwdKey(Context context){
		return DeviceInfo.getString(context, PREFS_NAME, KEY_PWD_KEY, "");
	}
}
