/*
 * Static logging front end over LogTrace, backed by one lazily created WnsClientLog. The v/d/i/w/e
 * helpers forward to trace with level values 1, 2, 4, 8 and 16. Construction builds a FileTracer
 * with the client config and registers the object as the LogTrace instance. packLogs gathers the
 * service-side and client-side log files for a uin into one packed output file.
 */
package com.tencent.wns.client.log;

import ralraro.trace.FileTracer;
import ralraro.trace.LogFileCollector;
import ralraro.log.LogTrace;

import com.tencent.base.util.FileUtils;

import java.io.File;

public class WnsClientLog extends LogTrace {

	public static WnsClientLog instance = null;

	public static final void d(String tag, String message) {
		getInstance().trace(2, tag, message, null);
	}

	public static final void d(String tag, String message, Throwable s) {
		getInstance().trace(2, tag, message, s);
	}

	public static final void e(String tag, String message) {
		getInstance().trace(16, tag, message, null);
	}

	public static final void e(String tag, String message, Throwable s) {
		getInstance().trace(16, tag, message, s);
	}

	/**
	 * Calling this before any logging still creates the logger first, through getInstance.
	 */
	public static void ensureLogsToFile() {
		getInstance().flush();
	}

	/**
	 * Double-checked creation. The outer check skips the lock once the logger exists, and the
	 * inner check stops two threads that both passed the outer test from building two loggers.
	 */
	public static WnsClientLog getInstance() {
		if (instance == null) {
			synchronized (WnsClientLog.class) {
				if (instance == null) {
					instance = new WnsClientLog();
				}
			}
		}

		return instance;
	}

	public static final void i(String tag, String message) {
		getInstance().trace(4, tag, message, null);
	}

	public static final void i(String tag, String message, Throwable s) {
		getInstance().trace(4, tag, message, s);
	}

	public static boolean packLogs(long uin, File cacheDir, File outFile) {
		return getInstance().pack(uin, cacheDir, outFile);
	}

	public static final void v(String tag, String message) {
		getInstance().trace(1, tag, message, null);
	}

	public static final void v(String tag, String message, Throwable s) {
		getInstance().trace(1, tag, message, s);
	}

	public static final void w(String tag, String message) {
		getInstance().trace(8, tag, message, null);
	}

	public static final void w(String tag, String message, Throwable s) {
		getInstance().trace(8, tag, message, s);
	}

	/**
	 * fileTracer must be set before setInstance publishes this object to LogTrace, so the tracer
	 * is in place by the time the instance is visible there.
	 */
	public WnsClientLog() {
		fileTracer = new FileTracer(CLIENT_CONFIG);
		LogTrace.setInstance(this);

		onSharedPreferenceChanged(null, null);
	}

	public boolean pack(long uin, File cacheDir, File outFile) {
		LogFileCollector server = new LogFileCollector(SERVICE_CONFIG);
		LogFileCollector client = new LogFileCollector(CLIENT_CONFIG);

		// The array is ordered service logs first, then client logs. Both are collected from the
		// same cacheDir with the flag false, and the pack result is whatever FileUtils.pack
		// reports.
		File[] files = new File[] { server.collect(uin, cacheDir, false), client.collect(uin, cacheDir, false) };

		return FileUtils.pack(files, outFile);

	}

}
