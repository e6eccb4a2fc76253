package com.tencent.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.tencent.wns.client.inte.WnsService;

/**
 * The process's context and the app's listener, set once by init and read by the whole client.
 * Until init is called the getters return null.
 */
public final class Global {

	private static volatile Context context;
	private static volatile WnsService.GlobalListener globalListener;

	private Global() {
	}

	public static void init(Context ctx, WnsService.GlobalListener listener) {
		context = ctx;
		globalListener = listener;
	}

	public static Context getContext() {
		return context;
	}

	public static Context getApplicationContext() {
		Context ctx = context;
		return ctx == null ? null : ctx.getApplicationContext();
	}

	public static WnsService.GlobalListener getGlobalListener() {
		return globalListener;
	}

	public static Looper getMainLooper() {
		return context.getMainLooper();
	}

	public static String getPackageName() {
		return context.getPackageName();
	}

	public static boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return context.bindService(service, conn, flags);
	}

	public static void unbindService(ServiceConnection conn) {
		context.unbindService(conn);
	}

	public static ComponentName startService(Intent service) {
		return context.startService(service);
	}

	public static boolean stopService(Intent service) {
		return context.stopService(service);
	}
}
