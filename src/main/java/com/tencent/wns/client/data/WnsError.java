package com.tencent.wns.client.data;

import android.util.SparseArray;

/**
 * The channel's result codes: 0 is success, codes below 1000 are the client's own, codes from
 * 1000 on come from the server.
 */
public final class WnsError {

	/**
	 * Keyed by code. A code that was never put here reads back as null, and getErrorMessage turns
	 * that into the unknown-error text.
	 */
	private static final SparseArray<String> messages = new SparseArray<String>();

	static {
		messages.put(0, "成功");
		messages.put(514, "连接服务器超时");
		messages.put(515, "请求超时");
		messages.put(520, "服务未就绪");
		messages.put(526, "服务器回应读取失败");
		messages.put(527, "发送超时");
		messages.put(530, "网络连接中断");
		messages.put(532, "发送完成但网络已断开");
		messages.put(539, "成功但没有数据");
		messages.put(554, "回包解密失败");
		messages.put(555, "回包解压失败");
		messages.put(556, "回包解压后长度不符");
		messages.put(562, "连接已断开");
		messages.put(563, "服务器不支持短命令");
		messages.put(583, "已注销");
		messages.put(584, "登录态已失效，请重新登录");
		messages.put(601, "回包解析失败");
		messages.put(604, "授权信息获取失败");
		messages.put(605, "操作正在进行中，请稍后");
		messages.put(1053, "会话已失效");
		messages.put(1062, "需要重新连接");
		messages.put(1065, "票据已失效");
	}

	private WnsError() {
	}

	public static String getErrorMessage(int code) {
		String message = messages.get(code);
		// A code with no entry gets a generic text that carries the code itself, so the result is
		// never null.
		return message != null ? message : "未知错误(" + code + ")";
	}

	/**
	 * Folds the client's detailed codes into the ones apps tell apart: every connection or
	 * timeout failure is 515, every unreadable reply 526. Other codes stay as they are.
	 */
	public static int convertToMainErrorCode(int code) {
		switch (code) {
		case 514:
		case 527:
		case 530:
		case 532:
		case 562:
			return 515;
		case 554:
		case 555:
		case 556:
		case 601:
			return 526;
		default:
			return code;
		}
	}
}
