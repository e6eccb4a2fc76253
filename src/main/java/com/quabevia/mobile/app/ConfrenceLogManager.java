/*
 * Singleton that mirrors the rows at DbContract.CONFRENCE_URI in an in-memory list, newest first.
 * load reads all rows on a background thread and swaps them into the list, while insert and delete
 * update the provider and the list together. load, a successful insert and every delete publish a
 * ModeData event through NotificationCenter, which delivers it on the main thread. The list is
 * locked on itself and handed out only as copies.
 */
package com.quabevia.mobile.app;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.data.Confrence;
import com.quabevia.mobile.data.ModeData;
import com.quabevia.mobile.db.DbContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议记录（存在本应用的数据库里）：读取、新增、删除，列表变化时发布 ModeData。
 */
public class ConfrenceLogManager {

	private static final String TAG = "ConfrenceLogManager";

	private static ConfrenceLogManager instance;

	/** 最近的在前 */
	private final List<Confrence> confrences = new ArrayList<Confrence>();

	private ConfrenceLogManager() {
	}

	public static synchronized ConfrenceLogManager getInstance() {
		if (instance == null) {
			instance = new ConfrenceLogManager();
		}
		return instance;
	}

	public void addListener(Subscriber<ModeData> subscriber) {
		NotificationCenter.defaultCenter().subscriber(ModeData.class, subscriber);
	}

	public void removeListener(Subscriber<ModeData> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(ModeData.class, subscriber);
	}

	/** 在后台读取全部会议记录，读完发布 ModeData 200 */
	public void loadRecords() {
		new Thread(new ConfrenceLoadTask(this)).start();
	}

	void load() {
		List<Confrence> list = new ArrayList<Confrence>();
		Context context = AppConfigure.getAppContext();
		Cursor cursor = null;
		try {
			// Ties on date are broken by id, so conferences saved in the same millisecond still
			// come newest first.
			cursor = context.getContentResolver().query(DbContract.CONFRENCE_URI,
					new String[] { Confrence.FIELD_ID, Confrence.FIELD_DATE, Confrence.FIELD_PHONES }, null, null,
					Confrence.FIELD_DATE + " DESC, " + Confrence.FIELD_ID + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				list.add(new Confrence(cursor.getInt(0), cursor.getLong(1), cursor.getString(2)));
			}
		} catch (Exception e) {
			NLog.e(TAG, "load confrences: %s", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The new list is built without the lock and swapped in under it, so readers never see it
		// half filled; after a query error the partial or empty result still replaces it.
		synchronized (confrences) {
			confrences.clear();
			confrences.addAll(list);
		}
		publish(ModeData.MODE_A);
	}

	public List<Confrence> getConfrences() {
		synchronized (confrences) {
			// A copy lets callers iterate without holding the lock.
			return new ArrayList<Confrence>(confrences);
		}
	}

	/** 记下一次会议：成员号码以逗号分隔 */
	public void insertConfrence(String phones) {
		ContentValues values = new ContentValues();
		long date = System.currentTimeMillis();
		values.put(Confrence.FIELD_DATE, date);
		values.put(Confrence.FIELD_PHONES, phones);
		try {
			Uri row = AppConfigure.getAppContext().getContentResolver().insert(DbContract.CONFRENCE_URI, values);
			if (row != null) {
				synchronized (confrences) {
					// Index 0 keeps the list newest first, and the id comes from the inserted
					// row's URI.
					confrences.add(0, new Confrence((int) ContentUris.parseId(row), date, phones));
				}
				publish(ModeData.MODE_B);
			}
		} catch (Exception e) {
			NLog.e(TAG, "insert confrence: %s", e.getMessage());
		}
	}

	public void delete(int id) {
		try {
			AppConfigure.getAppContext().getContentResolver()
					.delete(ContentUris.withAppendedId(DbContract.CONFRENCE_URI, id), null, null);
		} catch (Exception e) {
			NLog.e(TAG, "delete confrence: %s", e.getMessage());
		}
		synchronized (confrences) {
			// Counting down lets remove(i) run without skipping the next element; the entry is
			// dropped and MODE_B is published even if the provider delete failed.
			for (int i = confrences.size() - 1; i >= 0; i--) {
				if (confrences.get(i).id == id) {
					confrences.remove(i);
				}
			}
		}
		publish(ModeData.MODE_B);
	}

	/** 拨号页关闭时释放内存里的列表，下次 loadRecords 再读 */
	public void release() {
		synchronized (confrences) {
			confrences.clear();
		}
	}

	private static void publish(int value) {
		ModeData event = new ModeData();
		event.value = value;
		NotificationCenter.defaultCenter().publish(event);
	}
}
