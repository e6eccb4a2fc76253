/*
 * Singleton over the system call log, used through the ContentResolver. Reads group rows by
 * ContactManager.phoneKey into CallLogData, newest first, while deletes and inserts act on the
 * same table. After registerObserver, each change to the log runs onCallLogChanged off the main
 * thread. That method first tries to delete the callback's incoming call named by incomingNumber,
 * and otherwise publishes a StateData event through the shared NotificationCenter.
 */
package com.quabevia.mobile.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.data.CallLogData;
import com.quabevia.mobile.data.StateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 系统通话记录：按号码归并的列表，按号码查找和删除，写入本应用拨出的电话（回拨和直拨），
 * 以及通话记录变化时发布 StateData（201）。
 */
public class CallLogManager {

	private static final String TAG = "CallLogManager";

	/**
	 * query reads columns by position, so this order (id, number, cached name, date, duration,
	 * type) must match the indexes 0 to 5 used there.
	 */
	private static final String[] PROJECTION = { Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE,
			Calls.DURATION, Calls.TYPE };

	/** 回拨时服务器打进来的号码（AutoAnswerReceiver 记下，"-2" 是隐藏号码）；这条来电会从通话记录里去掉 */
	public String incomingNumber;

	private static CallLogManager instance;

	/**
	 * Set only while an observer is registered, so unregisterObserver uses the same context that
	 * registration used.
	 */
	private Context observedContext;
	private ContentObserver observer;

	private CallLogManager() {
	}

	public static synchronized CallLogManager getInstance() {
		if (instance == null) {
			instance = new CallLogManager();
		}
		return instance;
	}

	/**
	 * Returns null when neither context is available, and callers then do no work.
	 */
	private Context context() {
		return observedContext != null ? observedContext : AppConfigure.getAppContext();
	}

	/** 通话记录，同一号码（规范化后）的通话归为一条，最近的在前 */
	public List<CallLogData> getCallLogs() {
		return query(null);
	}

	/** 这个号码的通话记录（含每一次通话），没有返回 null */
	public CallLogData findByPhone(String phone) {
		if (phone == null) {
			return null;
		}
		List<CallLogData> list = query(ContactManager.phoneKey(phone));
		// Every row in the result shares the requested key, so query yields at most one entry.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 删除这个号码的全部通话记录 */
	public void deleteByPhone(String phone) {
		Context context = context();
		if (context == null || phone == null) {
			return;
		}
		String key = ContactManager.phoneKey(phone);
		List<String> ids = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Numbers are matched in Java on phoneKey, so rows stored in different formats that
			// normalize to the same key are all deleted.
			cursor = context.getContentResolver().query(Calls.CONTENT_URI,
					new String[] { Calls._ID, Calls.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number != null && key.equals(ContactManager.phoneKey(number))) {
					ids.add(String.valueOf(cursor.getLong(0)));
				}
			}
			if (!ids.isEmpty()) {
				// One placeholder per id: three matches give "_id IN (?,?,?)" with the three ids
				// as arguments.
				context.getContentResolver().delete(Calls.CONTENT_URI, Calls._ID + " IN ("
						+ TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
						ids.toArray(new String[ids.size()]));
			}
		} catch (Exception e) {
			NLog.e(TAG, "delete calls: %s", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 回拨：请求发出时记一条拨出记录，时长 0 */
	public void insertRecord(String phone, String name) {
		insert(phone, name, System.currentTimeMillis(), 0, Calls.OUTGOING_TYPE);
	}

	/** 直拨（网络电话）结束后记一条：开始时间、时长（秒）和类型（1 呼入，2 呼出，3 未接） */
	public void insertCall(String number, String name, long startTime, String duration, String mode) {
		// Unparseable strings fall back to defaults: duration "abc" becomes 0, a null mode becomes
		// an outgoing call, and " 3 " is trimmed to 3.
		insert(number, name, startTime, parse(duration, 0), parse(mode, Calls.OUTGOING_TYPE));
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private void insert(String number, String name, long date, int duration, int type) {
		Context context = context();
		if (context == null || TextUtils.isEmpty(number)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.CACHED_NAME, name == null ? "" : name);
		values.put(Calls.DATE, date);
		// Negative durations are stored as 0; NEW = 0 marks the entry as already seen.
		values.put(Calls.DURATION, Math.max(0, duration));
		values.put(Calls.TYPE, type);
		values.put(Calls.NEW, 0);
		try {
			context.getContentResolver().insert(Calls.CONTENT_URI, values);
		} catch (Exception e) {
			NLog.e(TAG, "insert call: %s", e.getMessage());
		}
	}

	/** key 为 null 时返回全部号码，否则只返回这个号码 */
	private List<CallLogData> query(String key) {
		// LinkedHashMap keeps insertion order and rows arrive newest first, so the groups end up
		// ordered by each number's latest call.
		LinkedHashMap<String, CallLogData> byPhone = new LinkedHashMap<String, CallLogData>();
		Context context = context();
		if (context == null) {
			return new ArrayList<CallLogData>();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Calls.CONTENT_URI, PROJECTION, null, null,
					Calls.DATE + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) {
					number = "";
				}
				String filtered = ContactManager.phoneKey(number);
				if (key != null && !key.equals(filtered)) {
					continue;
				}
				int id = cursor.getInt(0);
				String name = cursor.getString(2);
				long date = cursor.getLong(3);
				int type = cursor.getInt(5);
				CallLogData log = byPhone.get(filtered);
				if (log == null) {
					// A number's newest row supplies the group's id, number, date and type, and
					// older rows only fill in a missing name; every row, the first included, is
					// added as a record.
					log = new CallLogData(id, name, number, date, type, filtered);
					byPhone.put(filtered, log);
				} else if (TextUtils.isEmpty(log.getName()) && !TextUtils.isEmpty(name)) {
					log.setName(name);
				}
				log.addRecord(id, type, date, cursor.getLong(4));
			}
		} catch (Exception e) {
			// 没有通话记录权限时列表为空
			NLog.e(TAG, "query calls: %s", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// On a query error, the groups read so far are still returned.
		return new ArrayList<CallLogData>(byPhone.values());
	}

	public void addListener(Subscriber<StateData> subscriber) {
		// Subscribers are keyed by StateData in the shared center, so they receive every StateData
		// published there, not only this manager's.
		NotificationCenter.defaultCenter().subscriber(StateData.class, subscriber);
	}

	public void removeListener(Subscriber<StateData> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(StateData.class, subscriber);
	}

	/** 观察系统通话记录，变化时发布 StateData 201 */
	public synchronized void registerObserver() {
		// Unregistering first keeps repeated calls from stacking observers; without an app context
		// the manager stays unobserved.
		unregisterObserver();
		Context context = AppConfigure.getAppContext();
		if (context == null) {
			return;
		}
		observedContext = context;
		observer = new CallLogObserver(this, new Handler(Looper.getMainLooper()));
		try {
			// notifyForDescendants is true, so changes to single call entries also reach the
			// observer.
			context.getContentResolver().registerContentObserver(Calls.CONTENT_URI, true, observer);
		} catch (Exception e) {
			NLog.e(TAG, "observe calls: %s", e.getMessage());
		}
	}

	public synchronized void unregisterObserver() {
		if (observer != null) {
			observedContext.getContentResolver().unregisterContentObserver(observer);
			observer = null;
			observedContext = null;
		}
	}

	/**
	 * 通话记录有变化。回拨时服务器打进来的那通电话会出现在记录里，而拨出记录已经由 insertRecord 写过，
	 * 所以先删掉这条来电（拨号之后最近一条来自 incomingNumber 的呼入或未接），再通知订阅者。
	 */
	void onCallLogChanged() {
		String number = incomingNumber;
		// If the callback's call is not logged yet, nothing is deleted, incomingNumber stays set
		// and the event is published, so the next change tries again.
		if (number != null && removeLatestIncoming(number)) {
			incomingNumber = null;
			// 删除会再触发一次变化，那时再通知
			return;
		}
		StateData event = new StateData();
		event.value = StateData.CODE_CREATED;
		NotificationCenter.defaultCenter().publish(event);
	}

	private boolean removeLatestIncoming(String number) {
		Context context = context();
		// 隐藏号码在通话记录里是空号码或负数
		boolean hidden = "-2".equals(number);
		// Only calls dated at or after OtherPrefs.lastCheckTime are considered.
		String since = String.valueOf(OtherPrefs.lastCheckTime);
		// A number that is not hidden must equal the stored string exactly, unlike the phoneKey
		// matching used elsewhere; the selection arguments supply one or two values to match the
		// placeholders.
		String where = Calls.TYPE + " IN (" + Calls.INCOMING_TYPE + "," + Calls.MISSED_TYPE + ") AND "
				+ Calls.DATE + ">=? AND "
				+ (hidden ? "(" + Calls.NUMBER + " IS NULL OR " + Calls.NUMBER + " IN ('','-1','-2','-3'))"
						: Calls.NUMBER + "=?");
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Calls.CONTENT_URI, new String[] { Calls._ID }, where,
					hidden ? new String[] { since } : new String[] { since, number }, Calls.DATE + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				// The rows are sorted newest first, so only the latest matching call is deleted;
				// true means a row was removed.
				long id = cursor.getLong(0);
				return context.getContentResolver().delete(Calls.CONTENT_URI, Calls._ID + "=?",
						new String[] { String.valueOf(id) }) > 0;
			}
		} catch (Exception e) {
			NLog.e(TAG, "remove callback call: %s", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
