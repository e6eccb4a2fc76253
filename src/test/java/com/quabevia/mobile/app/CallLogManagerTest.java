package com.quabevia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.provider.CallLog.Calls;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.data.CallLogData;
import com.quabevia.mobile.data.StateData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The host's call log through CallLogManager, as the call screens write it and the dial tab lists it. */
@RunWith(RobolectricTestRunner.class)
public class CallLogManagerTest {

	private Context context;
	private final CallLogManager manager = CallLogManager.getInstance();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AppConfigure.init(context, null, null);
		HostProviders.install();
	}

	@After
	public void tearDown() {
		manager.unregisterObserver();
		manager.incomingNumber = null;
	}

	@Test
	public void callsWrittenByTheCallScreensAreListedGroupedByNumberThenDeleted() throws Exception {
		// CallingController: a call-back request; DirectCallControl: a finished direct call of 65 s
		manager.insertRecord("13912345678", "张三");
		manager.insertCall("02162345678", "", System.currentTimeMillis() + 1000, "65", "2");
		manager.insertRecord("+86 139 1234 5678", "张三");

		List<CallLogData> logs = manager.getCallLogs();
		assertEquals(2, logs.size());
		assertEquals("02162345678", logs.get(0).getFilterPhone());
		assertEquals(Calls.OUTGOING_TYPE, logs.get(0).getType());
		assertEquals(65, logs.get(0).getRecordList().get(0).duration);
		CallLogData zhang = manager.findByPhone("13912345678");
		assertEquals("张三", zhang.getName());
		assertEquals(2, zhang.getRecordCount());

		// the dial tab's swipe deletes by the raw number, the detail screen by the filtered one
		manager.deleteByPhone("+86 139 1234 5678");
		assertNull(manager.findByPhone("13912345678"));
		manager.deleteByPhone(logs.get(0).getFilterPhone());
		assertEquals(0, manager.getCallLogs().size());
	}

	@Test
	public void theServersCallBackLegIsRemovedAndListenersHearOfTheChange() throws Exception {
		final List<Integer> events = new ArrayList<Integer>();
		Subscriber<StateData> listener = new Subscriber<StateData>() {
			@Override
			public void onEvent(StateData event) {
				events.add(event.value);
			}
		};
		manager.addListener(listener);
		manager.registerObserver();

		OtherPrefs.lastCheckTime = System.currentTimeMillis();
		manager.insertRecord("13912345678", "张三");
		waitFor(events, 1);
		// AutoAnswerReceiver noted the number the server rang back from; the phone logs that call
		manager.incomingNumber = "075512345678";
		ContentValues leg = new ContentValues();
		leg.put(Calls.NUMBER, "075512345678");
		leg.put(Calls.DATE, System.currentTimeMillis());
		leg.put(Calls.DURATION, 30);
		leg.put(Calls.TYPE, Calls.INCOMING_TYPE);
		context.getContentResolver().insert(Calls.CONTENT_URI, leg);
		waitFor(events, 2);
		manager.removeListener(listener);

		assertEquals(List.of(201, 201), events);
		assertNull(manager.incomingNumber);
		List<CallLogData> logs = manager.getCallLogs();
		assertEquals(1, logs.size());
		assertEquals("13912345678", logs.get(0).getPhone());
	}

	private static void waitFor(List<Integer> events, int count) throws InterruptedException {
		for (int i = 0; i < 500 && events.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
