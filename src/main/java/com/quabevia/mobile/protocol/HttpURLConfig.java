/*
 * Holds the path segment for each server endpoint; HttpURLManager.getURLPath appends one to the
 * current root URL, so "dial" becomes the root followed by "/dial".
 */
package com.quabevia.mobile.protocol;

/**
 * Changing a value changes the URL of every request that uses it. BasePostEntityProvider also
 * checks request URLs for PATH_NEW_LOGIN as a substring to decide on the crc header, so any URL
 * containing "new_login" gets that header.
 */
public class HttpURLConfig {
	// 注册验证码网络请求path
	public static final String PATH_REG_CODE = "reg_code";
	// 注册提交网络请求path
	public static final String PATH_REG_UID = "reg_uid";
	// 重设密码验证码网络请求path
	public static final String PATH_RESET_CODE = "reset_code";
	// 重设密码提交网络请求path
	public static final String PATH_RESET_SUBMIT = "reset_submit";
	// 新用户登录网络请求path
	public static final String PATH_NEW_LOGIN = "new_login";
	// 拨打电话网络请求path
	public static final String PATH_DIAL = "dial";
	// 挂断电话网络请求path
	public static final String PATH_HANGUP = "hangup";
	// 获取信息网络请求path
	public static final String PATH_MSG = "msg";
	// 获取余额网络请求path
	public static final String PATH_MONEY = "money";
	// 更改密码网络请求path
	public static final String PATH_CHANGE_PWD = "change_pwd";
	// 更改绑定的电话网络请求path
	public static final String PATH_CHANGE_BIND = "change_bind";
	// 提交绑定电话网络请求path
	public static final String PATH_BIND_SUBMIT = "bind_submit";
	// 充值卡充值path
	public static final String PATH_CARD_PAY = "card_pay";
	// 充值path
	public static final String PATH_YX_PAY = "yx_pay";
	// 流量充值path
	public static final String PATH_FLOW_PAY = "flow_pay";
	// 错误报告path
	public static final String PATH_BUG_REPORT = "bug_report";
	// 更新版本path
	public static final String PATH_UPDATE  = "update";	
	// 服务器信息path
	public static final String PATH_SERVICE_MSG = "service_msg";
	// 配置path
	public static final String PATH_CONF = "conf";
	// 广告
	public static final String PATH_ADS_CONF = "ads_conf";
	// 找回账号
	public static final String PATH_FIND = "find";
	// 用户信息
	public static final String PATH_QUERY_USER = "query_user";
	// 电话会议
	public static final String PATH_CONFERENCE = "conference";	
}
