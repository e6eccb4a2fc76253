/*
 * Stores the app's miscellaneous settings, such as dialing switches, number-prefix lists,
 * server-supplied texts, ad and config eTags and dial-test values, in one preferences file named
 * by prefsFileName. Most accessors come in pairs: a setter passes a fixed key and value to
 * DeviceInfo.putValue, and its getter calls DeviceInfo.getValue with the same key and a default of
 * the same type, so a pair matches by key and by value type. A few static fields, such as
 * moneyInfo, lastCheckTime and dialTestParams, are held only in memory and are not written to the
 * file. The three dial-test settings are written together through one putValues call.
 */
package com.quabevia.mobile.app;

import android.content.Context;

import com.quabevia.mobile.R;
import com.quabevia.mobile.protocol.pojo.MoneyPojo;
import com.quabevia.mobile.util.DeviceInfo;

import java.util.HashMap;

/**
 * All members are static, so callers never create an instance and every part of the app shares the
 * same in-memory fields.
 */
public class OtherPrefs {
	/**
	 * Held only in memory and false again after each process start; nothing in this class sets it.
	 */
	public static boolean initialized = false;  // 是否初始化
	/**
	 * Held only in memory, so it resets to 0 whenever the process starts, since nothing here saves
	 * it.
	 */
	public static long lastCheckTime = 0;   // 上次检查时间
	/**
	 * Milliseconds, so 15000 is fifteen seconds.
	 */
	public static final long checkIntervalMs = 15000;  // 距离上次检查的间隔时间
	/**
	 * Null until something assigns it, so readers must check for null; it is never saved to the
	 * file.
	 */
	public static MoneyPojo moneyInfo; // 资金信息
	public static long lastUpdateTime = 0;   // 上次更新资金时间
	/**
	 * Each key string is the name a value is stored under in the file, so renaming one leaves
	 * values saved under the old text unreachable.
	 */
	public static final String confKeyBgKey = "prefs_conf_keybg";               // 界面模板
	public static final String confKeyVoiceKey = "prefs_conf_keyvoice";           // 默认按键音

	public static final String reportTimeKey = "prefs_report_time";            // 记录客户端上报时间
	public static final String phoneCodeKey = "prefs_phone_code";             // 当前SIM卡号码
	public static final String unicomNumbersKey = "prefs_cu";                  // 联通号码段
	public static final String telecomNumbersKey = "prefs_ct";                 // 电信号码段
	public static final String mobileNumbersKey = "prefs_cmcc";                // 移动号码段
	public static final String wifiToggleKey = "prefs_wifi_toggle";            // 是否启用WIFI控制
	public static final String wifiToggleStatesKey = "prefs_wifi_toggle_states";  // WIFI开启还是关闭
	public static final String keyvoiceQupuKey = "prefs_keyvoice_qupu";     // 按键音曲谱
	public static final String keyvoiceNameKey = "prefs_keyvoice_name";     // 按键音名字
	public static final String keyvoiceShowNameKey = "prefs_keyvoice_showname";     // 按键音显示名字
	public static final String keyboardBgUrlKey = "prefs_keyboard_bg_url";      // 键盘背景图片Url
	/**
	 * Every accessor in this class uses this one file, so all keys declared here must stay
	 * distinct or they overwrite one another.
	 */
	private final static String prefsFileName = "other.in"; // 文件名
	public static final String haveNewVersionKey = "prefs_have_new_version";  // 是否有新版本

	public static final String servicePhoneKey = "prefs_service_phone";          // 服务电话号码
	public static final String wapUrlKey = "prefs_wap_url";                     // url
	public static final String qqKey = "prefs_qq";                           // QQ号码
	public static final String explainUrlKey = "prefs_explain_url";              // 说明网址
	public static final String isDisplayKey = "prefs_is_display";               // 联系人名称前替换
	public static final String isMediaKey = "prefs_is_media";                    // 用VOIP来拨打
	public static final String isFastKey = "prefs_is_fast";                      // 快速拨号
	public static final String isToneOpenKey = "prefs_is_toneopen";           // 打开铃声
	public static final String isAutoRingKey = "prefs_is_auto_ring";                 // 自动响铃
	public static final String isBlackScreenKey = "prefs_is_black_screen";               // 自动黑屏
	public static final String isDirectWifiKey = "prefs_is_direct_wifi";             // wifi直连通讯
	public static final String isDirect34gKey = "prefs_is_direct_34g";               // 3、4g直连通讯
	public static final String locationCodeKey = "prefs_location_code";           // 当前位置号码
	public static final String goodsKey = "prefs_goods";                // 商品项目
	public static final String flowGoodsKey = "prefs_flow_goods";               // 流量商品项目
	public static final String noticeMsgKey = "prefs_notice_msg";         // 通知公告信息
	public static final String noticeNewKey = "prefs_notice_new";           // 是否有新公告信息
	public static final String serverMsgLastTimeKey = "prefs_servermsg_lasttime";         // 服务器消息上次时间
	public static final String serverMsgQueryTimeKey = "prefs_servermsg_querytime";           // 服务器消息上次请求时间
	public static final String openDirectCallKey = "prefs_open_directcall";           // 是否开启直拨功能

	public static final String adsKey = "prefs_ads";         // 广告信息
	public static final String adEtagKey = "prefs_ad_etag";           // 广告etag信息
	public static final String confEtagKey = "prefs_conf_etag";
	public static final String discoveryKey = "prefs_discovery";  // 发现信息
	public static final String dialMsgKey = "prefs_dial_msg";    // 拨号提示信息

	/**
	 * Held only in memory; null means no parameters are known, and isDialTestOn reads index 3, so
	 * any non-null array needs at least four entries.
	 */
	public static String[] dialTestParams = null; // 拨测参数
	/**
	 * These three keys are not final, unlike the others, so reassigning one changes where both
	 * saveDialTestConfig and the matching getter read and write.
	 */
	public static String dialTestUrlKey = "prefs_dial_test_url";  // 拨测地址
	public static String dialTestIntervalKey = "prefs_dial_test_interval";  //拨测上报频率time 0-不上报
	public static String dialTestTimeoutKey = "prefs_dial_test_timeout";  //拨测超时时间time

	// 设置按键音显示名字
	public static void setKeyvoiceShowName(Context context, String name) {
		DeviceInfo.putValue(context, prefsFileName, keyvoiceShowNameKey, name);
	}

	// 获取按键音显示名字
	public static String getKeyvoiceShowName(Context context) {
		// Passes the literal 系统 as the default; setKeyvoiceShowName writes the same key.
		return DeviceInfo.getValue(context, prefsFileName, keyvoiceShowNameKey, "系统");
	}

	// 设置键盘背景图片
	public static void setKeyboardBgUrl(Context context, String name) {
		DeviceInfo.putValue(context, prefsFileName, keyboardBgUrlKey, name);
	}

	// 获取键盘背景图片
	public static String getKeyboardBgUrl(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, keyboardBgUrlKey, "drawable://" + R.drawable.bg_keyboard_key_default);
	}

	// 设置 wifi开启、关闭
	public static void setWifiToggleStates(Context context, boolean on) {
		DeviceInfo.putValue(context, prefsFileName, wifiToggleStatesKey, on);
	}

	// 获取 wifi开启、关闭
	public static Boolean getWifiToggleStates(Context context) {
		// Returns a boxed Boolean with true as the default, while the enable switch read by
		// getWifiToggle defaults to false.
		return DeviceInfo.getValue(context, prefsFileName, wifiToggleStatesKey, true);
	}

	// 设置 是否启用WIFI控制
	public static void setWifiToggle(Context context, boolean on) {
		DeviceInfo.putValue(context, prefsFileName, wifiToggleKey, on);
	}

	// 获取 是否启用WIFI控制
	public static Boolean getWifiToggle(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, wifiToggleKey, false);
	}

	// 设置 联通号段列表
	public static void setUnicomNumbers(Context context, String nums) {
		DeviceInfo.putValue(context, prefsFileName, unicomNumbersKey, nums);
	}

	// 获取 联通号段列表
	public static String getUnicomNumbers(Context context) {
		// The default is one comma-separated string of number prefixes; a stored value replaces
		// the whole list, so setUnicomNumbers must be given the complete list, not only new
		// prefixes.
		return DeviceInfo.getValue(context, prefsFileName, unicomNumbersKey,
				"130,131,132,155,156,186,185,145");
	}

	// 设置 电信号段列表
	public static void setTelecomNumbers(Context context, String nums) {
		DeviceInfo.putValue(context, prefsFileName, telecomNumbersKey, nums);
	}

	// 获取 电信号段列表
	public static String getTelecomNumbers(Context context) {
		// Same format as getUnicomNumbers: one comma-separated string of prefixes.
		return DeviceInfo.getValue(context, prefsFileName, telecomNumbersKey,
				"133,153,180,181,189");
	}

	// 设置 移动号段列表
	public static void setMobileNumbers(Context context, String nums) {
		DeviceInfo.putValue(context, prefsFileName, mobileNumbersKey, nums);
	}

	// 获取 移动号段列表
	public static String getMobileNumbers(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, mobileNumbersKey,
				"134,135,136,137,138,139,150,151,152,157,158,159,182,183,184,187,188,147");
	}

	// 设置 商品项目
	public static void setGoods(Context context, String goods) {
		DeviceInfo.putValue(context, prefsFileName, goodsKey, goods);
	}

	// 获取 商品项目
	public static String getGoods(Context context) {
		// An empty string is the default, so callers cannot tell an unset goods list from one
		// stored as empty.
		return DeviceInfo.getValue(context, prefsFileName, goodsKey, "");
	}

	// 设置 流量商品项目
	public static void setFlowGoods(Context context, String goods) {
		DeviceInfo.putValue(context, prefsFileName, flowGoodsKey, goods);
	}

	// 获取 流量商品项目
	public static String getFlowGoods(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, flowGoodsKey, "");
	}

	// 设置 归属地
	public static void setLocationCode(Context context, String code) {
		// Setting this overrides the phone-code default that getLocationCode otherwise passes.
		DeviceInfo.putValue(context, prefsFileName, locationCodeKey, code);
	}

	// 获取 归属地，默认为当前sim卡号码
	public static String getLocationCode(Context context) {
		// Java evaluates the default argument before the call, so getPhoneCode reads the file
		// every time, even when a location code is already stored.
		return DeviceInfo.getValue(context, prefsFileName,
				locationCodeKey, getPhoneCode(context));
	}

	// 设置 当前sim卡号码
	public static void setPhoneCode(Context context, String callerId) {
		DeviceInfo.putValue(context, prefsFileName, phoneCodeKey, callerId);
	}

	// 获取 当前sim卡号码
	public static String getPhoneCode(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, phoneCodeKey, "");
	}

	// 设置 是否自动摘机
	public static void setAutoRing(Context context, boolean autoring) {
		DeviceInfo.putValue(context, prefsFileName, isAutoRingKey, autoring);
	}

	// 获取 是否自动摘机
	public static boolean isAutoRing(Context context) {
		// Defaults to true, so auto ring is on for a fresh install until setAutoRing(context,
		// false) is stored.
		return DeviceInfo.getValue(context, prefsFileName, isAutoRingKey, true);
	}

	// 设置 是否自动黑屏
	public static void setBlackScreen(Context context, boolean blackscreen) {
		DeviceInfo.putValue(context, prefsFileName, isBlackScreenKey, blackscreen);
	}

	// 获取 是否自动黑屏
	public static boolean isBlackScreen(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, isBlackScreenKey, true);
	}

	// 设置 是否启用WIFI直拨
	public static void setDirectWifi(Context context, boolean direct) {
		DeviceInfo.putValue(context, prefsFileName, isDirectWifiKey, direct);
	}

	// 获取 是否启用WIFI直拨
	public static boolean isDirectWifi(Context context) {
		// Defaults to true, so direct calling over WIFI is on until turned off.
		return DeviceInfo.getValue(context, prefsFileName, isDirectWifiKey, true);
	}

	// 设置 是否启用34G直拨
	public static void setDirect34g(Context context, boolean direct) {
		DeviceInfo.putValue(context, prefsFileName, isDirect34gKey, direct);
	}

	// 获取 是否启用34G直拨
	public static boolean isDirect34g(Context context) {
		// Defaults to false, unlike isDirectWifi which defaults to true, so direct calls over
		// 3G/4G stay off until enabled.
		return DeviceInfo.getValue(context, prefsFileName, isDirect34gKey, false);
	}

	// 设置 是否允许直拨
	public static void setOpenDirectCall(Context context, boolean open) {
		DeviceInfo.putValue(context, prefsFileName, openDirectCallKey, open);
	}

	// 获取 是否允许直拨
	public static boolean isOpenDirectCall(Context context) {
		// Defaults to true, so direct calling is allowed until setOpenDirectCall(context, false)
		// is stored.
		return DeviceInfo.getValue(context, prefsFileName, openDirectCallKey, true);
	}

	// 设置 拨号打开铃声
	public static void setToneOpen(Context context, boolean tone) {
		DeviceInfo.putValue(context, prefsFileName, isToneOpenKey, tone);
	}

	// 获取 拨号打开铃声
	public static boolean isToneOpen(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, isToneOpenKey, true);
	}

	// 设置 是否开启快速呼叫
	public static void setFast(Context context, boolean fast) {
		DeviceInfo.putValue(context, prefsFileName, isFastKey, fast);
	}

	// 获取 是否开启快速呼叫
	public static boolean isFast(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, isFastKey, false);
	}

	// 设置 是否用VOIP来拨打
	public static void setMedia(Context context, boolean media) {
		DeviceInfo.putValue(context, prefsFileName, isMediaKey, media);
	}

	// 获取 是否用VOIP来拨打
	public static boolean isMedia(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, isMediaKey, true);
	}

	// 设置 显示联系人时过滤前两个字
	public static void setDisplay(Context context, boolean display) {
		DeviceInfo.putValue(context, prefsFileName, isDisplayKey, display);
	}

	// 获取 显示联系人时过滤前两个字
	public static boolean isDisplay(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, isDisplayKey, true);
	}

	// 设置 网站说明位置
	public static void setExplainUrl(Context context, String url) {
		DeviceInfo.putValue(context, prefsFileName, explainUrlKey, url);
	}

	// 获取 网站说明位置
	public static String getExplainUrl(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, explainUrlKey, "");
	}

	// 设置 是否有新版本
	public static void setHaveNewVersion(Context context, boolean have) {
		DeviceInfo.putValue(context, prefsFileName, haveNewVersionKey, have);
	}

	// 获取 是否有新版本
	public static boolean isHaveNewVersion(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, haveNewVersionKey, false);
	}

	// 设置 服务电话
	public static void setServicePhone(Context context, String phone) {
		DeviceInfo.putValue(context, prefsFileName, servicePhoneKey, phone);
	}

	// 获取 服务电话
	public static String getServicePhone(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, servicePhoneKey, "075500000001");
	}

	// 设置 wapUrl
	public static void setWapUrl(Context context, String url) {
		DeviceInfo.putValue(context, prefsFileName, wapUrlKey, url);
	}

	// 获取 wapUrl
	public static String getWapUrl(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, wapUrlKey, "http://wap.dialer.example");
	}

	// 设置 qq
	public static void setQq(Context context, String qq) {
		DeviceInfo.putValue(context, prefsFileName, qqKey, qq);
	}

	// 获取 qq
	public static String getQq(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, qqKey, "100000001");
	}

	// 拨测是否打开
	public static boolean hasDialTestParams() {
		// True for any non-null array, even an empty one, so a true result does not guarantee that
		// isDialTestOn can read index 3.
		if (dialTestParams == null) return false;
		return true;
	}

	// 返回是否开启拨测
	public static boolean isDialTestOn() {
		if (dialTestParams == null) return false;
		// Only an exact lowercase "y" at index 3 turns dial testing on; "Y" or "yes" give false,
		// and an array of fewer than four entries throws ArrayIndexOutOfBoundsException.
		return "y".equals(dialTestParams[3]);
	}

	// 保存拨测设置
	public static void saveDialTestConfig(Context context, String url, String interval, String timeout) {
		// The three values go into one map so DeviceInfo.putValues receives them in a single call;
		// HashMap accepts null, so a null argument is passed on as a null entry.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(dialTestUrlKey, url);
		map.put(dialTestIntervalKey, interval);
		map.put(dialTestTimeoutKey, timeout);
		DeviceInfo.putValues(context, prefsFileName, map);
	}

	// 获取拨测 URL
	public static String getDialTestUrl(Context context) {
		// Empty-string default; the three dial-test getters read the keys that saveDialTestConfig
		// writes.
		return DeviceInfo.getValue(context, prefsFileName,
				dialTestUrlKey, "");
	}

	// 获取 拨测上传周期
	public static String getDialTestInterval(Context context) {
		// Stored and returned as a string, so callers must parse it; a non-numeric stored value
		// would fail there, not here.
		return DeviceInfo.getValue(context, prefsFileName,
				dialTestIntervalKey, "0");
	}

	// 获取拨测超时
	public static String getDialTestTimeout(Context context) {
		// The default 3000 is also a string and needs parsing like the interval.
		return DeviceInfo.getValue(context, prefsFileName,
				dialTestTimeoutKey, "3000");
	}

	// 设置 通知公告信息
	public static void setNoticeMsg(Context context, String msg) {
		DeviceInfo.putValue(context, prefsFileName, noticeMsgKey, msg);
	}

	// 获取 通知公告信息
	public static String getNoticeMsg(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, noticeMsgKey, "");
	}

	// 设置 是否有新公告
	public static void setNoticeNew(Context context, boolean have) {
		// Stored as a flag separate from the notice text saved by setNoticeMsg, so changing one
		// does not change the other.
		DeviceInfo.putValue(context, prefsFileName, noticeNewKey, have);
	}

	// 获取 是否有新公告
	public static boolean isNoticeNew(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, noticeNewKey, false);
	}

	/**
	 *
	 * @Title: setServerMsgLastTime
	 * @Description: 设置 服务器消息上次时间
	 * @param context
	 * @param time 时间
	 */
	public static void setServerMsgLastTime(Context context, String time) {
		// Saved as a string, whereas the query time below is saved as a long; the two keys are
		// independent.
		DeviceInfo.putValue(context, prefsFileName, serverMsgLastTimeKey, time);
	}

	/**
	 *
	 * @Title: getServerMsgLastTime
	 * @Description: 获取 服务器消息上次时间
	 * @param context
	 * @return String
	 */
	public static String getServerMsgLastTime(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, serverMsgLastTimeKey, "");
	}

	/**
	 *
	 * @Title: setServerMsgQueryTime
	 * @Description: 设置 服务器消息上次请求时间
	 * @param context
	 * @param time 时间
	 */
	public static void setServerMsgQueryTime(Context context, long time) {
		// Saved as a long; getServerMsgQueryTime reads it back with a long default, and the two
		// must keep that type.
		DeviceInfo.putValue(context, prefsFileName, serverMsgQueryTimeKey, time);
	}

	/**
	 *
	 * @Title: getServerMsgQueryTime
	 * @Description: 获取 服务器消息上次请求时间
	 * @param context
	 * @return Long
	 */
	public static Long getServerMsgQueryTime(Context context) {
		// The 0l literal is a long zero, which keeps the default the same type as the value
		// written by setServerMsgQueryTime.
		return DeviceInfo.getValue(context, prefsFileName, serverMsgQueryTimeKey, 0l);
	}

	// 设置 广告信息
	public static void setAds(Context context, String ads) {
		DeviceInfo.putValue(context, prefsFileName, adsKey, ads);
	}

	// 获取 广告信息
	public static String getAds(Context context) {
		// Empty-string default, like the other server-supplied texts such as discovery and dial
		// messages.
		return DeviceInfo.getValue(context, prefsFileName, adsKey, "");
	}

	// 设置 发现信息
	public static void setDiscovery(Context context, String discovery) {
		DeviceInfo.putValue(context, prefsFileName, discoveryKey, discovery);
	}

	// 获取 发现信息
	public static String getDiscovery(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, discoveryKey, "");
	}

	// 设置 广告信息 eTag
	public static void setAdEtag(Context context, String tag) {
		// The ad eTag and the config eTag use separate keys, so updating one leaves the other
		// untouched.
		DeviceInfo.putValue(context, prefsFileName, adEtagKey, tag);
	}

	// 获取 广告信息 eTag
	public static String getAdEtag(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, adEtagKey, "");
	}

	// 设置 界面配置信息 eTag
	public static void setConfEtag(Context context, String tag) {
		DeviceInfo.putValue(context, prefsFileName, confEtagKey, tag);
	}

	// 获取 界面配置信息 eTag
	public static String getConfEtag(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, confEtagKey, "");
	}

	// 设置 拨号提示信息
	public static void setDialMsg(Context context, String dialMsg) {
		DeviceInfo.putValue(context, prefsFileName, dialMsgKey, dialMsg);
	}

	// 获取 拨号提示信息
	public static String getDialMsg(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, dialMsgKey, "");
	}

	// 记录服务器上报时间
	public static void setReportTime(Context context, long time) {
		// Written as a long; getReportTime at the end of the class reads the same key back.
		DeviceInfo.putValue(context, prefsFileName, reportTimeKey, time);
	}

	// 设置 按键音名字
	public static void setKeyvoiceName(Context context, String version) {
		DeviceInfo.putValue(context, prefsFileName, keyvoiceNameKey, version);
	}

	// 获取 按键音名字
	public static String getKeyvoiceName(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, keyvoiceNameKey, "");
	}

	// 设置 按键音曲谱
	public static void setKeyvoiceQupu(Context context, String qupu) {
		// Name and tune are kept under separate keys, so a new key voice needs both
		// setKeyvoiceName and setKeyvoiceQupu.
		DeviceInfo.putValue(context, prefsFileName, keyvoiceQupuKey, qupu);
	}

	// 获取 按键音曲谱
	public static String getKeyvoiceQupu(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, keyvoiceQupuKey, "");
	}

	// 设置 拨号界面模板信息
	public static void setConfKeyBg(Context context, String path) {
		DeviceInfo.putValue(context, prefsFileName, confKeyBgKey, path);
	}

	// 获取 拨号界面模板信息
	public static String getConfKeyBg(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, confKeyBgKey, "");
	}

	// 设置 默认按键音
	public static void setConfKeyVoice(Context context, String path) {
		DeviceInfo.putValue(context, prefsFileName, confKeyVoiceKey, path);
	}

	// 获取 默认按键音
	public static String getConfKeyVoice(Context context) {
		return DeviceInfo.getValue(context, prefsFileName, confKeyVoiceKey, "");
	}

	// 获取服务器上报时间
	public static long getReportTime(Context context) {
		// The default is a fixed non-zero long literal rather than 0, so before setReportTime is
		// first called this returns that literal instead of zero.
		return DeviceInfo.getValue(context, prefsFileName, reportTimeKey, 1442800303251l);
	}

}
