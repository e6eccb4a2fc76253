// Stand-in for the Umeng analytics SDK's settings (com.umeng.analytics.AnalyticsConfig): it keeps
// what the app sets and sends nothing anywhere. Only the members the app calls.
package com.umeng.analytics;

public class AnalyticsConfig {
	public static String appkey;
	public static String channel;
	public static boolean encrypt;

	public static void setAppkey(String key) {
		appkey = key;
	}

	public static void setChannel(String value) {
		channel = value;
	}

	public static void enableEncrypt(boolean value) {
		encrypt = value;
	}
}
