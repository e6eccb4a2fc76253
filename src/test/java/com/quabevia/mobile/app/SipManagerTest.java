/*
 * Checks that a call placed right after the first SipManager start, before the SIP library is
 * available, is reported on the shared NotificationCenter as StatusCodeData with value 205 and
 * defaultCode 100. setUp initialises the app configuration and subscribes a recorder that turns
 * each event into "call value/defaultCode". The test then polls the main looper for up to ten
 * seconds until that text appears, and tearDown unsubscribes.
 */
package com.quabevia.mobile.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.data.StatusCodeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A call the SIP library does not place is reported through StatusCodeData 205 with its code. */
@RunWith(RobolectricTestRunner.class)
public class SipManagerTest {

	/**
	 * Copy-on-write, so reading the list in the polling loop never conflicts with an add made from
	 * another thread.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final Subscriber<StatusCodeData> callEvents = new Subscriber<StatusCodeData>() {
		@Override
		public void onEvent(StatusCodeData data) {
			events.add("call " + data.value + "/" + data.defaultCode);
		}
	};

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		AppConfigure.init(app, new AppDirectoryContext(app), null);
		// The default center outlives a single test, which is why tearDown must remove this
		// subscriber again.
		NotificationCenter.defaultCenter().subscriber(StatusCodeData.class, callEvents);
	}

	@After
	public void tearDown() {
		NotificationCenter.defaultCenter().unsubscribe(StatusCodeData.class, callEvents);
	}

	@Test
	public void aCallBeforeTheLibraryIsLoadedIsReportedAsNotPlaced() throws Exception {
		// the first start has no library yet: nothing starts and a call finds no service
		SipManager.start3();
		SipManager.makeCall("075500000002");
		long end = System.currentTimeMillis() + 10000;
		while (!events.contains("call 205/100") && System.currentTimeMillis() < end) {
			// Robolectric's main looper runs posted tasks only when it is idled, so notifications
			// posted there are delivered on each pass of this loop.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(events + " lacks call 205/100", events.contains("call 205/100"));
	}
}
