/*
 * Formats messages with String.format, then passes them to android.util.Log at debug, info or
 * error level.
 */
package com.quabevia.framework.log;

import android.util.Log;

/**
 * 日志: 消息为String.format的格式串和参数
 */
public class NLog {

	public static void d(String tag, String format, Object... args) {
		Log.d(tag, format(format, args));
	}

	public static void i(String tag, String format, Object... args) {
		Log.i(tag, format(format, args));
	}

	public static void e(String tag, String format, Object... args) {
		Log.e(tag, format(format, args));
	}

	private static String format(String format, Object... args) {
		// With no arguments the format is logged as given, so a lone % raises no error. A null
		// format logs as "null", and when formatting throws, the raw format is logged.
		if (format == null || args == null || args.length == 0) {
			return String.valueOf(format);
		}
		try {
			return String.format(format, args);
		} catch (RuntimeException e) {
			return format;
		}
	}
}
