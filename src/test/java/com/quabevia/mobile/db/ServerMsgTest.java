/*
 * Feeds one service-message reply to ServiceMsgProtocol for account 1001 and a slightly changed
 * copy for 2002. It then reads the server-messages provider filtered by the current uid and
 * compares each row, rendered as "id type title describe actionurl date". The uid in UserPrefs is
 * switched before each onResponse and set back to 1001 before the query, because the query's
 * selection takes it from there.
 */
package com.quabevia.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.protocol.ServiceMsgProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Server messages written by ServiceMsgProtocol and read back as NoticeActivity reads them. */
@RunWith(RobolectricTestRunner.class)
public class ServerMsgTest {

	@Test
	public void messagesOfTheServiceMsgReplyAreReadBackForTheirAccount() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppConfigure.init(context, null, null);
		UserPrefs.setUid(context, "1001");

		String reply = "{\"code\":0,\"lasttime\":\"1700000000\",\"service_msg\":["
				+ "{\"time\":\"2024-05-01 10:00:00\",\"type\":\"1\",\"body\":{\"news\":["
				+ "{\"title\":\"T1\",\"des\":\"D1\",\"url\":\"http://a.example/1\",\"img_url\":\"http://a.example/1.png\"},"
				+ "{\"title\":\"T2\",\"des\":\"D2\",\"url\":\"http://a.example/2\",\"img_url\":\"http://a.example/2.png\"}]}},"
				+ "{\"time\":\"2024-05-02 09:30:00\",\"type\":\"0\",\"body\":{\"msg\":\"hello\"}}]}";
		// onResponse is called directly with the JSON text, so nothing goes over the network.
		new ServiceMsgProtocol("1001", "0", null).onResponse(reply);
		// another account's message stays out of this account's notices
		UserPrefs.setUid(context, "2002");
		new ServiceMsgProtocol("2002", "0", null).onResponse(reply.replace("hello", "other"));
		UserPrefs.setUid(context, "1001");

		// Handling the reply also raises the notice-new flag that this reads.
		assertTrue(OtherPrefs.isNoticeNew(context));
		List<String> rows = new ArrayList<String>();
		// Same pattern as the reply's time fields, so a stored time formats back to the text it
		// came from, e.g. 2024-05-01 10:00:00.
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Only account 1001's rows are expected. The type-1 message gives one row per news item,
		// and the type-0 message gives one row whose describe holds its msg text while title and
		// actionurl are null.
		Cursor cursor = context.getContentResolver().query(DbContract.SERVER_MSGS_URI, null, "accountid=?",
				new String[] { UserPrefs.getUid(context) }, null);
		while (cursor.moveToNext()) {
			// date2 holds milliseconds, and a row without a time (0 or less) prints as a dash
			// instead of a formatted date.
			long date = cursor.getLong(cursor.getColumnIndex("date2"));
			rows.add(cursor.getInt(cursor.getColumnIndex("id")) + " " + cursor.getInt(cursor.getColumnIndex("type"))
					+ " " + cursor.getString(cursor.getColumnIndex("title")) + " "
					+ cursor.getString(cursor.getColumnIndex("describe")) + " "
					+ cursor.getString(cursor.getColumnIndex("actionurl")) + " "
					+ (date > 0 ? d.format(date) : "-"));
		}
		cursor.close();
		// only the first item of a message carries its time: it starts a group on the notice screen
		assertEquals(List.of("1 1 T1 D1 http://a.example/1 2024-05-01 10:00:00",
				"2 1 T2 D2 http://a.example/2 -",
				"3 0 null hello null 2024-05-02 09:30:00"), rows);
	}
}
