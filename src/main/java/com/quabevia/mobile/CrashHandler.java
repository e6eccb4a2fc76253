/*
 * Crash handler that, for each uncaught exception, reports it to MobclickAgent, asks CrashReporter
 * to send pending crash reports, then returns whatever the inherited handler decides.
 */
package com.quabevia.mobile;

import android.content.Context;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.log.TUncaughtExceptionHandler;
import com.quabevia.mobile.util.CrashReporter;
import com.umeng.analytics.MobclickAgent;

class CrashHandler extends TUncaughtExceptionHandler {
	private final Context context;
	final YXApplication application;

	/**
	 * The first context goes to the superclass; the second is the one kept for error reporting.
	 */
	CrashHandler(YXApplication application, Context context, Context contextParam) {
		super(context);
		this.application = application;
		this.context = contextParam;
	}

	@Override
	protected boolean handleException(Thread t, Throwable e) {
		// 上报错误日志到友盟
		NLog.d("test", "handleExceptionhandleException");
		MobclickAgent.reportError(context, e);
		CrashReporter.sendCrashReports();
		return super.handleException(t, e);
	}
}
