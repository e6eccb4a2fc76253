/*
 * Drives a direct call over Wi-Fi from login through dialing, ringing, connecting, the in-call
 * controls and hang-up, then checks the call log entry and that no call-back request reached the
 * API server. The @Before method grants phone and audio permissions, reports a connected Wi-Fi
 * network, installs a proximity sensor and registers an API listener that collects each
 * call-back's callee. Each test logs in and then waits in waitForSip for the SIP library load and
 * account registration before it dials. The near helper feeds distance readings to the sensor's
 * listeners, which drive the wait screen's black cover.
 */
package com.quabevia.mobile.activity;

import static com.quabevia.mobile.activity.CallBackTest.CALLEE;
import static com.quabevia.mobile.activity.CallBackTest.callLog;
import static com.quabevia.mobile.activity.CallBackTest.dial;
import static com.quabevia.mobile.activity.CallBackTest.text;
import static com.quabevia.mobile.activity.CallBackTest.waitFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.sytsip.sytsua.sytsua;

import stubserver.api.ApiState;

/**
 * Job: the direct call. On Wi-Fi, with the SIP library the server's conf names loaded, the wait
 * screen calls through the SIP stand-in instead of asking for a call-back.
 */
public class DirectCallTest extends AppHost {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Copy-on-write, so the API listener can add entries while the test thread reads the list
	 * without a ConcurrentModificationException.
	 */
	private final List<String> callBacks = new CopyOnWriteArrayList<String>();
	private Sensor proximity;

	@Before
	public void onWifiWithAProximitySensor() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		// The direct call is taken only on Wi-Fi, so the shadowed ConnectivityManager reports a
		// connected TYPE_WIFI network.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// by the earpiece
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(proximity);
		// SMS events are ignored; each call-back's callee is recorded so a test can assert whether
		// the app fell back to asking for one.
		api.addListener(new ApiState.Listener() {
			public void onSms(String phone, String text) {
			}

			public void onCallBack(String callid, String phone, String callee) {
				callBacks.add(callee);
			}
		});
	}

	@Test
	public void aDirectCallRingsConnectsHasItsControlsAndIsRecordedWithDurationAndMode() throws Exception {
		// A matching contact gives the call log entry a name to check.
		contacts.add("李四", CALLEE);
		Activity tabs = logIn(PHONE, "10001", "123456");
		waitForSip();
		Activity wait = dial(tabs, CALLEE);
		waitFrames("ringing", () -> text(wait, R.id.tv_call_phone).equals(app.getString(R.string.call_ring)));
		waitFrames("connected", () -> text(wait, R.id.tv_call_phone).equals(app.getString(R.string.call_success)));
		View timer = wait.findViewById(R.id.chronometer);
		assertTrue(timer.isShown());
		// three seconds on the line: the record counts them, less one as the app counts
		passTime(3000);

		// mute, speaker, keypad with DTMF
		wait.findViewById(R.id.tv_call_mute).performClick();
		// Mute drops the SIP receive level to 0; the check after hang-up expects 1 again, so
		// ending the call undoes mute.
		assertEquals(0, sytsua.sytUaGetRxLevel());
		wait.findViewById(R.id.tv_call_speaker).performClick();
		assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
		wait.findViewById(R.id.tv_call_keypad).performClick();
		assertTrue(wait.findViewById(R.id.ll_keyboard_layout).isShown());
		wait.findViewById(R.id.iv_dial_1).performClick();
		wait.findViewById(R.id.iv_dial_jing).performClick();
		// The 1 key and the jing key type "1#" into the DTMF field.
		assertEquals("1#", text(wait, R.id.et_dtmf));

		// held to the ear the screen goes black, taken away it comes back
		View black = wait.findViewById(R.id.v_screen_black);
		// A reading of 0 cm counts as near and shows the black cover; 5 cm counts as away and
		// hides it.
		near(0f);
		assertTrue(black.isShown());
		near(5f);
		assertFalse(black.isShown());

		wait.findViewById(R.id.tv_call_hangup).performClick();
		waitFrames("the end", () -> wait.isFinishing());
		assertEquals(app.getString(R.string.call_end), text(wait, R.id.tv_call_phone));
		back(wait);
		// Leaving the screen turns the speaker off again.
		assertFalse(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
		assertEquals(1, sytsua.sytUaGetRxLevel());
		List<String> log = callLog();
		assertEquals(1, log.size());
		// The pattern is callee, contact name, call type 2, then a duration of 2 or 3 seconds,
		// because the 3000 ms passed may be counted less one.
		assertTrue(log.get(0), log.get(0).matches(CALLEE + " 李四 type 2 [23] s"));
		assertTrue(callBacks.isEmpty());
	}

	@Test
	public void theLineButtonTurnsTheDirectCallIntoACallBack() throws Exception {
		Activity tabs = logIn(PHONE, "10001", "123456");
		waitForSip();
		Activity wait = dial(tabs, CALLEE);
		waitFrames("connected", () -> text(wait, R.id.tv_call_phone).equals(app.getString(R.string.call_success)));
		wait.findViewById(R.id.tv_call_line).performClick();
		waitFrames("the call-back's reply", () -> wait.findViewById(R.id.recallview).isShown());
		// Exactly one call-back was requested, for the dialled callee.
		assertEquals("[" + CALLEE + "]", callBacks.toString());
		assertFalse(wait.findViewById(R.id.tv_call_line).isShown());
		assertEquals(1, sytsua.sytUaGetRxLevel());
		// No contact exists in this test, so the name is empty (two spaces) and the entry carries
		// no duration.
		assertEquals("[" + CALLEE + "  type 2]", callLog().toString());
		close(wait);
	}

	/** Waits until the app has loaded the SIP library that the conf names and added its account to it. */
	static void waitForSip() throws Exception {
		// Each poll rereads the SipManager log, so a load that happens after the wait starts is
		// still seen.
		waitFor("the SIP library", () -> {
			List<String> log = new ArrayList<String>();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SipManager")) {
				log.add(item.msg);
			}
			// Only the last library load counts, and the account must be added after it: for logs
			// [loadSo true, AddAccount=0, loadSo true] the index is 2 and the tail lacks the add,
			// so the wait goes on.
			int loaded = log.lastIndexOf("---------loadSo true");
			return loaded >= 0 && log.subList(loaded, log.size()).contains("sytsua.sytUaAddAccount=0");
		});
	}

	private void near(float cm) {
		// The single value is the distance in centimetres that the proximity listeners read.
		shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { cm }).build());
	}
}
