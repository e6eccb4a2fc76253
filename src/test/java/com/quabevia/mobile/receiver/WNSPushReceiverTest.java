/*
 * Builds push payloads under the key names the receiver reads, delivers them to WNSPushReceiver,
 * and checks the notification it posts through Robolectric's notification manager. push() writes
 * every field except pushtype unconditionally, so one test can show what a typeless push becomes.
 * deliver() goes through onReceive with the pushes packed into an intent. The last test calls
 * onPushReceived directly with an unreadable payload ahead of a good one.
 */
package com.quabevia.mobile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.qq.jce.wup.d;
import com.tencent.base.Global;
import com.tencent.wns.client.data.PushData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push's WUP map, as the server fills it, becomes the notification the receiver posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WNSPushReceiverTest {

	private Context context;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Initialises the push library's global context before any PushData is created.
		Global.init(context, null);
		notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static PushData push(String pushType, String title, String content, String nickname) {
		d map = new d();
		map.a("utf-8");
		if (pushType != null) {
			map.a("pushtype", pushType);
		}
		map.a("title", title);
		// Keys are spelled as the receiver looks them up, conent included; the first test passes
		// only if the content comes through under that key.
		map.a("conent", content);
		map.a("icon", "http://127.0.0.1/icon.png");
		map.a("shcemaUrlAnd", "quabevia://notice");
		map.a("sound", "default");
		map.a("count", "1");
		map.a("nickname", nickname);
		PushData data = PushData.create();
		data.setData(map.f());
		return data;
	}

	private void deliver(PushData... pushes) {
		Intent intent = new Intent();
		PushData.toIntent(intent, pushes);
		new WNSPushReceiver().onReceive(context, intent);
	}

	@Test
	public void pushMapBecomesTheNotification() {
		deliver(push("1", "余额提醒", "您的余额为10元", "客服"));

		Notification shown = notifications.getNotification(0);
		assertEquals("余额提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text is the content, then " from ", then the nickname.
		assertEquals("您的余额为10元 from 客服", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void pushWithoutATypeShowsAnEmptyPush() {
		deliver(push(null, "title", "content", "nick"));

		Notification shown = notifications.getNotification(0);
		assertEquals("empty push", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Without a pushtype neither the content nor the nickname from the map is used, hence the
		// literal "null from null".
		assertEquals("null from null", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void anUnreadableMapStopsTheRestButCountsAsHandled() {
		PushData broken = PushData.create();
		// a map of five entries that ends after its size
		broken.setData(new byte[] { 0x08, 0x00, 0x05 });

		// The readable second push is not shown either, yet the call still returns true.
		assertTrue(new WNSPushReceiver().onPushReceived(new PushData[] { broken, push("1", "t", "c", "n") }));
		assertEquals(0, notifications.size());
	}
}
