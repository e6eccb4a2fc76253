package com.tencent.base.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public final class ProcessUtils {

	private ProcessUtils() {
	}

	/**
	 * The name of this process, or null when the system does not say.
	 */
	public static String myProcessName(Context context) {
		if (Build.VERSION.SDK_INT >= 28) {
			String name = Application.getProcessName();
			if (name != null && name.length() > 0) {
				return name;
			}
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/**
	 * True in the process named after the package (not in ":wns" and the like). A process whose
	 * name is unknown counts as the main one.
	 */
	public static boolean isMainProcess(Context context) {
		String name = myProcessName(context);
		return name == null || name.equals(context.getPackageName());
	}
}
