/*
 * Writes a crash report for an uncaught exception, then hands the exception to the handler
 * installed before. The constructor captures that earlier default, skipping any
 * TUncaughtExceptionHandler so repeated setup does not chain these handlers. uncaughtException
 * swallows any error from writing the file so the earlier handler still runs.
 */
package com.quabevia.framework.log;

import android.content.Context;
import android.os.Build;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.util.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理: 把崩溃信息写到crash目录下的 crash-yyyy-MM-dd-HH-mm-ss.log,
 * 再交给原来的处理者
 */
public class TUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "TUncaughtExceptionHandler";
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefault;

	public TUncaughtExceptionHandler(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不串接自己
		while (previous instanceof TUncaughtExceptionHandler) {
			previous = ((TUncaughtExceptionHandler) previous).mDefault;
		}
		mDefault = previous;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			handleException(t, e);
		} catch (Throwable ignored) {
		}
		if (mDefault != null) {
			mDefault.uncaughtException(t, e);
		}
	}

	/** 写崩溃文件, 成功返回true */
	protected boolean handleException(Thread t, Throwable e) {
		File dir = AppConfigure.getDir("crash");
		// Returns false without writing when AppConfigure has no "crash" directory registered or
		// the throwable is null.
		if (dir == null || e == null) {
			return false;
		}
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
		File file = new File(dir, "crash-" + time + ".log");
		try {
			// Opened in append mode, so two crashes in the same second go into one file.
			PrintWriter writer = new PrintWriter(new FileOutputStream(file, true));
			writer.println("time=" + time + " version=" + AndroidUtil.getVersionName(mContext)
					+ " model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT + " thread=" + t.getName());
			e.printStackTrace(writer);
			writer.close();
			return true;
		} catch (Exception ex) {
			NLog.e(TAG, "write crash file failed: %s", ex);
			return false;
		}
	}
}
