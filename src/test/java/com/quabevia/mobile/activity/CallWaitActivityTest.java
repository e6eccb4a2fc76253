package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AppDirectoryContext;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.util.NativeHelper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.api.ApiServer;
import stubserver.api.ApiState;

/** The call-back screen: a local number needs the area code; the hang-up reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class CallWaitActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private CallWaitActivity call(String phone) {
		KeyboardVoiceActivity2Test.signed();
		// the waves pulse forever: frames come only when the clock is moved
		ShadowChoreographer.setPaused(true);
		UserPrefs.setUid(app, "10001");
		UserPrefs.setPassword(app, "123456");
		Intent intent = new Intent(app, CallWaitActivity.class).putExtra("phone", phone);
		return Robolectric.buildActivity(CallWaitActivity.class, intent).setup().get();
	}

	@Test
	public void localNumberWithoutAreaCodeAsksForIt() {
		CallWaitActivity activity = call("88886666");
		assertEquals(app.getString(R.string.tip_localcode), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hangUpSendsTheCallIdOfTheDialReply() throws Exception {
		ApiServer server = ApiServer.start(0).useForApp();
		try {
			AppConfigure.init(app, new AppDirectoryContext(app), null);
			SysPrefs.setHttpUrl(app, NativeHelper.getStr0());
			SysPrefs.setSignKey(app, NativeHelper.getStr1());
			final AtomicReference<String> rung = new AtomicReference<String>();
			server.addListener(new ApiState.Listener() {
				public void onSms(String phone, String text) {
				}

				public void onCallBack(String callid, String phone, String callee) {
					rung.set(callid);
				}
			});
			CallWaitActivity activity = call("13900000009");
			CallingController controller = ReflectionHelpers.getField(activity, "fallbackCall");
			for (int i = 0; i < 500 && controller.callId == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
			assertNotNull(rung.get());
			assertEquals(rung.get(), controller.callId);

			// with a call id the screen waits for the server's answer to the hang-up
			activity.findViewById(R.id.tv_call_hangup).performClick();
			assertFalse(activity.isFinishing());
			for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
			assertTrue(activity.isFinishing());
		} finally {
			server.stop();
		}
	}
}
