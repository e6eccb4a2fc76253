/*
 * Keeps the signed-in account in the user.in preference store through DeviceInfo: phone, uid, an
 * encrypted password and a validity flag. Each write and read of the password goes through
 * CipherUtil with the key name KEY_PASSWORD as the second argument. The setters, saveAccount and
 * getPassword therefore all have to keep using that same pair.
 */
package com.quabevia.mobile.app;

import android.content.Context;
import android.text.TextUtils;

import com.quabevia.mobile.util.CipherUtil;
import com.quabevia.mobile.util.DeviceInfo;

import java.util.HashMap;

public class UserPrefs {
	
	private static final String PREFS_FILE = "user.in";
	private static final String KEY_PHONE = "prefs_phone";
	private static final String KEY_UID = "prefs_uid";
	private static final String KEY_PASSWORD = "prefs_password";
	private static final String KEY_ACCOUNT_VALID = "prefs_account_valid";

	public static void setPhone(Context context, String value) {
		DeviceInfo.putString(context, PREFS_FILE, KEY_PHONE, value);
	}

	public static String getPhone(Context context) {
		return DeviceInfo.getString(context, PREFS_FILE, KEY_PHONE, "");
	}
	
	public static void setUid(Context context, String value) {
		DeviceInfo.putString(context, PREFS_FILE, KEY_UID, value);
	}

	public static String getUid(Context context) {
		return DeviceInfo.getString(context, PREFS_FILE, KEY_UID, "");
	}

	public static void setPassword(Context context, String value) {
		DeviceInfo.putString(context, PREFS_FILE, KEY_PASSWORD, CipherUtil.encrypt(value,KEY_PASSWORD));
	}

    /**
     * Writes phone, uid and password together in one putValues call rather than three separate
     * puts.
     */
    public static void saveAccount(Context context, String phone, String uid, String password) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_PHONE, phone);
        map.put(KEY_UID, uid);
        map.put(KEY_PASSWORD, CipherUtil.encrypt(password, KEY_PASSWORD));
        DeviceInfo.putValues(context, PREFS_FILE, map);
    }

	public static String getPassword(Context context) {
		return CipherUtil.decrypt(DeviceInfo.getString(context, PREFS_FILE, KEY_PASSWORD, ""),KEY_PASSWORD);
	}
	
	/**
	 * Returns false only when the uid and the decrypted password are both empty; a stored uid
	 * alone, or a password alone, counts as having credentials.
	 */
	public static boolean hasCredentials(Context context) {
		return !(TextUtils.isEmpty(getUid(context)) && TextUtils.isEmpty(getPassword(context)));
	}
	
	/**
	 * Reads false until setAccountValid has stored a value.
	 */
	public static boolean isAccountValid(Context context) {
		return DeviceInfo.getBoolean(context, PREFS_FILE, KEY_ACCOUNT_VALID, false);
	}
	
	public static void setAccountValid(Context context, boolean value) {
		DeviceInfo.putBoolean(context, PREFS_FILE, KEY_ACCOUNT_VALID, value);
	}
}
