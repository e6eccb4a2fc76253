package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;
import com.quabevia.mobile.service.AutoAnswerIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.api.ApiState;

/**
 * Job: the call-back call. The number is dialled on the dial pad, the server is asked to call back,
 * and its call rings the phone (the host's incoming call) while the wait screen is up.
 */
public class CallBackTest extends AppHost {

	static final String CALLEE = "13900000009";
	/** the server's line, the number its call-back shows on the phone */
	static final String LINE = "02088880000";

	private final Application app = RuntimeEnvironment.getApplication();
	/** what the API server did: "call id phone -> callee", "hang-up id" */
	final List<String> server = new CopyOnWriteArrayList<String>();

	@Before
	public void hearTheServer() {
		// the user let the app answer calls and draw over the phone's call screen
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS);
		// Without the overlay grant the app's window over the call screen would not show, and
		// windowView would find nothing.
		ShadowSettings.setCanDrawOverlays(true);
		api.addListener(new ApiState.Listener() {
			public void onSms(String phone, String text) {
			}

			public void onCallBack(String callid, String phone, String callee) {
				server.add("call " + callid + " " + phone + " -> " + callee);
			}

			public void onHangUp(String callid, String phone) {
				server.add("hang-up " + callid);
			}
		});
	}

	@Test
	public void theServersCallRingsThePhoneIsAnsweredAndTheStripNamesTheCallee() throws Exception {
		contacts.add("张三", CALLEE);
		Activity tabs = logIn(PHONE, "10001", "123456");

		// the area code, saved in the dial settings, goes before a local number
		tabs.findViewById(R.id.ll_dial_set).performClick();
		Activity settings = next(tabs);
		settings.findViewById(R.id.rlyt_localecode).performClick();
		Activity areaCode = next(settings);
		((TextView) areaCode.findViewById(R.id.et_profile).findViewById(R.id.et_clear)).setText("020");
		areaCode.findViewById(R.id.bt_save).performClick();
		back(back(areaCode));
		Activity wait = dial(tabs, "88886666");
		waitFrames("the dial reply", () -> text(wait, R.id.tv_call_state).equals("正在回拨，请注意接听"));
		// The call id is the second space-separated field of "call id phone -> callee".
		String callid = server.get(0).split(" ")[1];
		// The saved area code goes in front: "020" + "88886666" = "02088886666".
		assertEquals("call " + callid + " " + PHONE + " -> 02088886666", server.get(0));
		// hung up on the wait screen: the hang-up reaches the server with the dial's call id
		wait.findViewById(R.id.tv_call_hangup).performClick();
		// Two entries: the dial's call, then the hang-up with the same id.
		waitFrames("the hang-up", () -> server.size() == 2 && wait.isFinishing());
		assertEquals("hang-up " + callid, server.get(1));
		back(wait);

		// a contact's number: the server's call rings the phone within the wait
		Activity wait2 = dial(tabs, CALLEE);
		waitFrames("the dial reply", () -> wait2.findViewById(R.id.recallview).isShown());
		// Index 2, because the first dial left a call and a hang-up.
		assertTrue(server.get(2), server.get(2).endsWith(" -> " + CALLEE));
		// no photo: the name's last two characters stand on the avatar
		assertEquals("张三", text(wait2, R.id.tv_name_short));
		phone(TelephonyManager.EXTRA_STATE_RINGING, LINE);
		// The incoming ring closes the wait screen.
		assertTrue(wait2.isFinishing());
		back(wait2);
		// The overlay names the callee, not the server's LINE that is actually ringing.
		assertEquals("张三", text(windowView(R.id.tv_callname)));
		assertEquals(CALLEE, text(windowView(R.id.tv_callphone)));

		// the app has the system answer it
		Intent answer = startedService(AutoAnswerIntentService.class);
		// Only the start request is recorded, so the service is built and run here by hand.
		Robolectric.buildService(AutoAnswerIntentService.class, answer).create().startCommand(0, 1);
		waitFor("the answer", () -> ShadowLog.getLogsForTag("AutoAnswerIntentService").size() > 0);
		assertEquals("answered", ShadowLog.getLogsForTag("AutoAnswerIntentService").get(0).msg);
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);

		// the call ends: the phone's own log records the server's incoming call, which the app drops
		ContentValues in = new ContentValues();
		in.put(Calls.NUMBER, LINE);
		in.put(Calls.DATE, System.currentTimeMillis());
		in.put(Calls.DURATION, 42);
		in.put(Calls.TYPE, Calls.INCOMING_TYPE);
		app.getContentResolver().insert(Calls.CONTENT_URI, in);
		// Idle ends the call, which removes the overlay and lets the app rewrite the log.
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertNull(windowView(R.id.tv_callname));
		waitFor("the call log", () -> callLog().size() == 2);
		// The LINE row is gone. Each dial is logged as an outgoing call (type 2) to the number
		// dialled, with no duration. The local number has no contact name, hence the double space.
		assertEquals("[" + CALLEE + " 张三 type 2, 02088886666  type 2]", callLog().toString());
	}

	@Test
	public void aDialTheServerRefusesShowsItsMessageAndTheScreenCloses() throws Exception {
		// account 10002 has no money left
		Activity tabs = logIn("13900139000", "10002", "654321");
		Activity wait = dial(tabs, CALLEE);
		waitFrames("the dial reply", () -> text(wait, R.id.tv_call_phone).equals("余额不足，请充值"));
		assertFalse(wait.findViewById(R.id.recallview).isShown());
		// The refusal stays on screen until the clock has moved 1.5 s, then the screen closes.
		passTime(1500);
		assertTrue(wait.isFinishing());
		back(wait);
		// A refused dial never reaches onCallBack.
		assertTrue(server.isEmpty());
	}

	@Test
	public void aTelLinkWithABadNumberOrWithoutLoginStopsBeforeAnyRequest() throws Exception {
		launch();
		// Paused before the tel screens start, so their animation does not keep producing frames.
		ShadowChoreographer.setPaused(true);
		// 11 digits plus "123" makes 14, which the screen rejects as a number.
		Activity bad = start(system(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CALLEE + "123"))));
		assertEquals(app.getString(R.string.tip_errorphone), ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());

		Activity noLogin = start(system(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CALLEE))));
		assertEquals(app.getString(R.string.tip_login), ShadowToast.getTextOfLatestToast());
		assertTrue(noLogin.isFinishing());
		close(bad);
		close(noLogin);
		assertTrue(server.isEmpty());
	}

	/**
	 * Types the number on the dial tab's pad and presses the dial bar's call button; returns the wait
	 * screen. From here on frames come only as the clock moves: the screen's waves pulse forever.
	 */
	static Activity dial(Activity tabs, String number) throws Exception {
		int[] keys = { R.id.ll_dial_0, R.id.ll_dial_1, R.id.ll_dial_2, R.id.ll_dial_3, R.id.ll_dial_4, R.id.ll_dial_5,
				R.id.ll_dial_6, R.id.ll_dial_7, R.id.ll_dial_8, R.id.ll_dial_9 };
		for (char c : number.toCharArray()) {
			// c - '0' picks the key. Any character other than a digit indexes out of range or
			// presses the wrong key.
			tabs.findViewById(keys[c - '0']).performClick();
		}
		// Paused before the wait screen opens: its waves never stop, so frames must come only as
		// the clock moves.
		ShadowChoreographer.setPaused(true);
		waitFrames("the number's search", () -> tabs.findViewById(R.id.lv_filter).isShown());
		// The call button sits in the popup that the number's search opens, not in the activity's
		// own views.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_dialout)
				.performClick();
		return next(tabs);
	}

	/** Runs the main looper with the clock moving a frame at a time until the condition holds. */
	static void waitFrames(String what, Callable<Boolean> condition) throws Exception {
		// 1500 frames of 16 ms is 24 s of clock. The 10 ms sleep gives the server's reply real
		// time to arrive, at least 15 s in all.
		for (int i = 0; i < 1500; i++) {
			passTime(16);
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The phone's line changes state, as the device tells its apps. */
	static void phone(String state, String number) {
		Context app = RuntimeEnvironment.getApplication();
		// Any state other than ringing or off-hook is treated as idle.
		int callState = state.equals(TelephonyManager.EXTRA_STATE_RINGING) ? TelephonyManager.CALL_STATE_RINGING
				: state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) ? TelephonyManager.CALL_STATE_OFFHOOK
						: TelephonyManager.CALL_STATE_IDLE;
		// Set on the telephony manager as well as broadcast, so code that queries the state sees
		// the same value as receivers do.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(callState, number);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		// The number is only sent when one is given, as with ringing.
		if (number != null) {
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		}
		app.sendBroadcast(intent);
		passTime(16);
	}

	/** The shown view with this id in any window on the screen (the app's overlay too), or null. */
	static View windowView(int id) {
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		List<View> windows = wm.getViews();
		// Searched from the newest window back, so the topmost match wins.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/** The system resolves an intent from another app to the screen the manifest names for it. */
	static Intent system(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		// resolveActivity returns null when no screen matches, and this line then throws.
		return intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
	}

	/** The service the app asked the system to start last with this class. */
	static Intent startedService(Class<?> cls) {
		Intent found = null;
		// Drains every start recorded so far. Non-matching ones are discarded, and the last match
		// wins.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				found = i;
			}
		}
		assertTrue(cls + " started", found != null);
		return found;
	}

	/** The phone's call log: "number name type N", newest first. */
	static List<String> callLog() {
		List<String> rows = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Calls.CONTENT_URI,
				new String[] { Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE, Calls.DURATION }, null, null, Calls.DATE + " DESC")) {
			while (c.moveToNext()) {
				// The duration is appended only when positive.
				rows.add(c.getString(0) + " " + c.getString(1) + " type " + c.getInt(2) + (c.getInt(3) > 0 ? " " + c.getInt(3) + " s" : ""));
			}
		}
		return rows;
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
