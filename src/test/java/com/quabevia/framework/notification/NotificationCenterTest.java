/*
 * Checks the default NotificationCenter's delivery to a subscriber added twice: an event published
 * on a worker thread is expected to reach it once, on the main looper, and not at all after
 * unsubscribing.
 */
package com.quabevia.framework.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

	static class Ping {
	}

	@Test
	public void workerEventIsDeliveredOnceOnTheMainThreadAndNotAfterUnsubscribe() throws Exception {
		final List<String> got = new ArrayList<String>();
		Subscriber<Ping> subscriber = new Subscriber<Ping>() {
			@Override
			public void onEvent(Ping event) {
				got.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker");
			}
		};
		NotificationCenter center = NotificationCenter.defaultCenter();
		center.subscriber(Ping.class, subscriber);
		// The second subscription of the same subscriber must not add a second delivery: one
		// publish still yields a single "main".
		center.subscriber(Ping.class, subscriber);

		publishFromWorker();
		assertEquals(List.of("main"), got);

		center.unsubscribe(Ping.class, subscriber);
		publishFromWorker();
		// The list must stay unchanged after unsubscribing.
		assertEquals(List.of("main"), got);
	}

	private static void publishFromWorker() throws InterruptedException {
		Thread worker = new Thread(() -> NotificationCenter.defaultCenter().publish(new Ping()));
		worker.start();
		// join makes sure publish has returned, so whatever it posted is queued before idle runs
		// the main looper.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
