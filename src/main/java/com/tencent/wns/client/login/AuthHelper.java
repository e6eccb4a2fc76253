/*
 * Base for the login helpers. Subclasses start an auth flow, and this class adds a code id derived
 * from a token and a sampled upload of failure logs.
 */
package com.tencent.wns.client.login;

import ralraro.config.ConfigManager;
import ralraro.trace.TraceUploadTask;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.WnsLoginService;

import java.util.Random;

public abstract class AuthHelper {
	public static final String TAG = "AuthHelper";
	private Random random = new Random(System.currentTimeMillis());

	/**
	 * Result is at least 20000 for ordinary input: null gives 20000, and a hash of -150 gives 150
	 * and then 20150. Integer.MIN_VALUE stays negative under Math.abs, so that hash gives
	 * MIN_VALUE + 20000.
	 */
	public static long generateCodeId(String token) {
		int value = token == null ? 0 : token.hashCode();
		value = Math.abs(value);
		value = value < 20000 ? (value + 20000) : value;

		return value;
	}

	public abstract int auth(IWnsCallback.WnsLoginCallback callback, WnsLoginService.IBizFunction bizFunc);

	protected void uploadFailLog(long uin) {
		String server = ConfigManager.getInstance().getReportLogServer();
		// nextInt draws 0..99999, so an upload happens on about one call in 100,000, and only when
		// a report server is set.
		if (server != null && random.nextInt(100000 / 1) == 0) {
			long yesterdayStartMin = System.currentTimeMillis();
			// The current time is passed as the first time bound and the time 24 hours earlier as
			// the second.
			long yesterdayStartMax = System.currentTimeMillis() - (1000 * 60 * 60 * 24);
			TraceUploadTask.upload(uin, server, null,
					yesterdayStartMin, yesterdayStartMax, 0, "", "", 0, "wns-login-fail", 0L, "", null);
		}
	}
}
