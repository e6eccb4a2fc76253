/*
 * Reads and writes key-value settings in named private SharedPreferences files. The typed getters
 * and setters all funnel into getValue and put: getValue coerces the stored value to the default's
 * type, put picks the editor method from the value's runtime type, and each write is committed
 * asynchronously with apply().
 */
package com.quabevia.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 本地设置的读写(SharedPreferences), file为设置文件名(sys.in, user.in, other.in, sip.in)
 */
public class DeviceInfo {

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * 按默认值的类型读取, 没有时返回默认值
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getValue(Context context, String file, String key, T defValue) {
		// Reads through getAll() rather than a typed getter, so a value stored under another type
		// causes no ClassCastException here.
		Object value = prefs(context, file).getAll().get(key);
		// With no default, the stored value is returned unchecked; with nothing stored, the
		// default, possibly null, is returned.
		if (value == null || defValue == null) {
			return value == null ? defValue : (T) value;
		}
		// Example: a stored Integer 5 read with default 0L becomes Long 5; read with a String
		// default it becomes "5".
		if (defValue instanceof Long && value instanceof Number) {
			value = ((Number) value).longValue();
		} else if (defValue instanceof Integer && value instanceof Number) {
			value = ((Number) value).intValue();
		} else if (defValue instanceof String) {
			value = String.valueOf(value);
		}
		// A type that still does not match, such as a stored String read with a Boolean default,
		// falls back to the default.
		return defValue.getClass().isInstance(value) ? (T) value : defValue;
	}

	public static void putValue(Context context, String file, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context, file).edit();
		put(editor, key, value);
		editor.apply();
	}

	public static void putValues(Context context, String file, Map<String, ?> values) {
		SharedPreferences.Editor editor = prefs(context, file).edit();
		for (Map.Entry<String, ?> e : values.entrySet()) {
			put(editor, e.getKey(), e.getValue());
		}
		editor.apply();
	}

	public static String getString(Context context, String file, String key, String defValue) {
		return getValue(context, file, key, defValue);
	}

	public static void putString(Context context, String file, String key, String value) {
		putValue(context, file, key, value);
	}

	public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
		return getValue(context, file, key, defValue);
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		putValue(context, file, key, value);
	}

	/**
	 * A null value removes the key; a type with no matching editor method, Double included, is
	 * stored as its string form.
	 */
	private static void put(SharedPreferences.Editor editor, String key, Object value) {
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
	}
}
