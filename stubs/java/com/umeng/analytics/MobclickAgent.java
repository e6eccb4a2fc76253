// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): it records the events,
// pages and errors the app reports in memory (EVENTS) and sends nothing anywhere. Its online
// configuration is a local setting: updateOnlineConfig hands the listener {"backup": value} with the
// value of system property umeng.online.backup, else env UMENG_ONLINE_BACKUP; nothing when unset.
// Only the members the app calls.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
	/** What the app reported, one line each, e.g. "event login8" or "page_start MainTabActivity". */
	public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();
	private static UmengOnlineConfigureListener listener;

	private static void record(String line) {
		EVENTS.add(line);
	}

	/**
	 * The SDK turns its debug log output on or off; this stub ignores the flag.
	 */
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * The SDK switches its automatic per-activity duration tracking on or off; this stub ignores
	 * the flag.
	 */
	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String value) {
		record("event " + eventId + " " + value);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		record("event " + eventId + " " + map + " " + value);
	}

	public static void onPageStart(String page) {
		record("page_start " + page);
	}

	public static void onPageEnd(String page) {
		record("page_end " + page);
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getSimpleName());
	}

	public static void reportError(Context context, Throwable error) {
		record("error " + error);
	}

	public static void onKillProcess(Context context) {
		record("kill_process");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
		listener = l;
	}

	public static void updateOnlineConfig(Context context) {
		String backup = System.getProperty("umeng.online.backup", System.getenv("UMENG_ONLINE_BACKUP"));
		UmengOnlineConfigureListener l = listener;
		if (backup == null || l == null) {
			return;
		}
		try {
			l.onDataReceived(new JSONObject().put("backup", backup));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
