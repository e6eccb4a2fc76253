/*
 * Stores SIP connection settings through DeviceInfo in the preferences file named by
 * prefsFileName, one key per setting with a setter and getter pair. Each getter passes a default
 * of the same type as its setter's value: empty strings for addresses, prefixes and codes, 5060
 * for the port, 300 for the expiry, 0 for log level and transport type, and the current time for
 * the log date. SipManager reads the server, realm, port, expiry, log level and library URL from
 * here.
 */
package com.quabevia.mobile.app;

import android.content.Context;

import com.quabevia.mobile.util.DeviceInfo;

public class SipPrefs {

	public static final String accountKey      = "syt_sip_account";
	public static final String passwordKey       = "syt_sip_password";
	/**
	 * The key text is what existing values are stored under, so changing its spelling would leave
	 * earlier values unreadable.
	 */
	public static final String expireKey = "syt_sip_exprie";
	public static final String realmKey       = "syt_sip_realm";
	public static final String serverKey       = "syt_sip_server";
	public static final String backupServerKey       = "syt_sip_server_bk";
	public static final String portKey       = "syt_sip_port";
	public static final String transportTypeKey   = "syt_sip_transtype";
	public static final String prefixDisplayKey      = "syt_sip_prefix_display";
	public static final String prefixHideKey     = "syt_sip_prefix_hide";
	public static final String prefixP2pKey     = "syt_sip_prefix_p2p";
	public static final String logLevelKey     = "syt_sip_log_level";
	public static final String voiceCodeKey     = "syt_sip_voice_code";
	public static final String logDateKey     = "syt_sip_log_date";
	public static final String sipLibKey     = "syt_sip_sip_lib";
	/**
	 * A different file from the one OtherPrefs uses, so keys here cannot collide with those.
	 */
	private final static String prefsFileName = "sip.in";

	// 设置sip源码库
	public static void setSipLib(Context context, String expire) {
		// SipManager.startDownload compares incoming URLs with the string stored here and skips a
		// URL that matches it.
		DeviceInfo.putValue(context, prefsFileName, sipLibKey, expire);
	}
	
	// 获取sip源码库
	public static String getSipLib(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, sipLibKey, "");
	}

	// 设置日志记录日期
	public static void setLogDate(Context context, long date) {
		DeviceInfo.putValue(context, prefsFileName, logDateKey, date);
	}
	
	// 获取日志记录日期
	public static long getLogDate(Context context) {
		// The default is evaluated on each call, so with no stored date every call returns the
		// current time and two calls can differ.
		return DeviceInfo.getValue(context, prefsFileName, logDateKey, System.currentTimeMillis());
	}

	// 设置voice code
	public static void setVoiceCode(Context context, String expire) {
		DeviceInfo.putValue(context, prefsFileName, voiceCodeKey, expire);
	}

	// 获取voice code
	public static String getVoiceCode(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, voiceCodeKey, "");
	}
	
	// 设置日志级别
	public static void setLogLevel(Context context, int level) {
		DeviceInfo.putValue(context, prefsFileName, logLevelKey, level);
	}

	// 获取日志级别
	public static int getLogLevel(Context context) {
		// SipManager passes this value directly to sytUaSetLogInfo together with the log file
		// path.
		return DeviceInfo.getValue(context, prefsFileName, logLevelKey, 0);
	}
	
	// 设置P2P前缀
	public static void setPrefixP2p(Context context, String p2p) {
		DeviceInfo.putValue(context, prefsFileName, prefixP2pKey, p2p);
	}

	// 获取P2P前缀
	public static String getPrefixP2p(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, prefixP2pKey, "");
	}
	
	// 设置隐藏前缀
	public static void setPrefixHide(Context context, String hide) {
		DeviceInfo.putValue(context, prefsFileName, prefixHideKey, hide);
	}

	// 获取隐藏前缀
	public static String getPrefixHide(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, prefixHideKey, "");
	}

	// 设置显示前缀
	public static void setPrefixDisplay(Context context, String display) {
		DeviceInfo.putValue(context, prefsFileName, prefixDisplayKey, display);
	}
	
	// 获取显示前缀
	public static String getPrefixDisplay(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, prefixDisplayKey, "");
	}

	// 设置传输类型
	public static void setTransportType(Context context, int transtype) {
		DeviceInfo.putValue(context, prefsFileName, transportTypeKey, transtype);
	}
	
	// 获取传输类型
	public static int getTransportType(Context context) {
		// SipManager.startStack does not read this; it passes a transport type of 0 itself.
		return DeviceInfo.getValue(context, prefsFileName, transportTypeKey, 0);
	}

	// 设置端口号
	public static void setPort(Context context, int port) {
		DeviceInfo.putValue(context, prefsFileName, portKey, port);
	}
	
	// 获取端口号
	public static int getPort(Context context) {
		// 5060 is the standard SIP port.
		return DeviceInfo.getValue(context, prefsFileName, portKey, 5060);
	}

	// 设置备用服务器地址
	public static void setBackupServer(Context context, String server) {
		DeviceInfo.putValue(context, prefsFileName, backupServerKey, server);
	}
	
	// 获取备用服务器地址
	public static String getBackupServer(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, backupServerKey, "");
	}
	
	// 设置服务器地址
	public static void setServer(Context context, String server) {
		DeviceInfo.putValue(context, prefsFileName, serverKey, server);
	}
	
	// 获取服务器地址
	public static String getServer(Context context) {
		// An empty result makes SipManager.startStack return without starting the stack.
		return DeviceInfo.getValue(context, prefsFileName, serverKey, "");
	}

	// 设置域地址
	public static void setRealm(Context context, String realm) {
		DeviceInfo.putValue(context, prefsFileName, realmKey, realm);
	}
	
	// 获取域地址
	public static String getRealm(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, realmKey, "");
	}

	// 设置过期时间
	public static void setExpire(Context context, int expire) {
		DeviceInfo.putValue(context, prefsFileName, expireKey, expire);
	}
	
	// 获取过期时间
	public static int getExpire(Context context) {
		// SipManager passes this to sytUaAddAccount as its third argument.
		return DeviceInfo.getValue(context, prefsFileName, expireKey, 300);
	}
}
