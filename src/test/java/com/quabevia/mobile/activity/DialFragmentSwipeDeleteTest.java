package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.AppDirectoryContext;
import com.quabevia.mobile.app.HostProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A call-log row swiped open on the dial tab, and its delete item tapped, deletes that number. */
@RunWith(RobolectricTestRunner.class)
public class DialFragmentSwipeDeleteTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void call(String number, long date) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.CACHED_NAME, "");
		values.put(Calls.DATE, date);
		values.put(Calls.DURATION, 30);
		values.put(Calls.TYPE, Calls.OUTGOING_TYPE);
		app.getContentResolver().insert(Calls.CONTENT_URI, values);
	}

	@Test
	public void swipedRowsDeleteItemReachesCallLogSwipeDeleteListener() {
		AppConfigure.init(app, new AppDirectoryContext(app), null);
		Robolectric.setupContentProvider(HostProviders.Calls.class, CallLog.AUTHORITY);
		call("13800138000", 2000);
		call("13900139000", 1000);

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DialFragment fragment = new DialFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
				.commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		View list = fragment.callLogList;
		assertEquals(2, fragment.callLogList.getChildCount());

		// Swipe the first row (the latest call) left past half the delete item, then tap the item.
		MainScreenJobsTest.swipeOpenAndTapDelete(list, fragment.callLogList.getChildAt(0));

		assertEquals(1, fragment.callLogs.size());
		assertEquals("13900139000", fragment.callLogs.get(0).getPhone());
		Cursor left = app.getContentResolver().query(Calls.CONTENT_URI, new String[] { Calls.NUMBER },
				null, null, null);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("13900139000", left.getString(0));
		left.close();
		assertEquals(1, fragment.callLogList.getChildCount());
	}
}
