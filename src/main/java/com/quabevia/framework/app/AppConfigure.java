/*
 * Holds the application Context and the directory layout in static fields for the whole process.
 * init must run before getAppContext, getDir or getDirPath return anything but null. init also
 * builds the directories and, when a handler is given, installs it as the default for every
 * thread.
 */
package com.quabevia.framework.app;

import android.content.Context;

import com.quabevia.framework.fs.DirectroyContext;
import com.quabevia.framework.log.TUncaughtExceptionHandler;

import java.io.File;

/**
 * 应用的全局配置: 应用Context, 目录, 崩溃处理
 */
public class AppConfigure {
	private static Context sAppContext;
	private static DirectroyContext sDirectoryContext;

	public static void init(Context context, DirectroyContext directoryContext,
			TUncaughtExceptionHandler handler) {
		// Falls back to the given Context when getApplicationContext returns null.
		Context app = context.getApplicationContext();
		sAppContext = app != null ? app : context;
		sDirectoryContext = directoryContext;
		if (directoryContext != null) {
			directoryContext.create();
		}
		if (handler != null) {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	/** 按类型(log, image, crash, cache, raw ...)取目录, 未知类型返回null */
	public static File getDir(String type) {
		return sDirectoryContext == null ? null : sDirectoryContext.getDir(type);
	}

	public static String getDirPath(String type) {
		File dir = getDir(type);
		return dir == null ? null : dir.getAbsolutePath();
	}
}
