/*
 * Checks the application start as the manifest declares it and what follows the splash screen. The
 * first test checks that YXApplication's onCreate left each service in place (push client logged
 * in anonymously, phone-state receiver, HTTP address, image loader, content observers, location
 * data), then steps the clock past the splash delay to the login screen. The second logs in first
 * so an account is saved, then closes and relaunches screens and reads the heartbeats the push
 * server received to see the background flag switch. heartbeats sorts the server's records by
 * time, so last always reads the newest.
 */
package com.quabevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.activity.LoginActivity;
import com.quabevia.mobile.activity.MainTabActivity;
import com.quabevia.mobile.app.LocatHelper;
import com.quabevia.mobile.app.SysPrefs;
import com.quabevia.mobile.app.UserPrefs;
import com.quabevia.mobile.receiver.AutoAnswerReceiver;
import com.tencent.wns.client.inte.WnsClientFactory;

import java.util.List;

import LANRITIX.SdkConnMgrInfo;
import LANRITIX.WnsCmdHeartBeatReq;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ralraro.host.WnsServiceImpl;
import stubserver.push.PushEvent;

/** The program's start as the manifest gives it: YXApplication's steps, then the splash and the screen after it. */
public class StartTest extends AppHost {

	@Test
	public void theManifestsApplicationRunsEveryStepAndTheSplashOpensLoginAfterItsDelay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both the runtime class and the manifest's declared class name are checked, and the
		// static instance is this same object.
		assertSame(YXApplication.class, app.getClass());
		assertEquals(YXApplication.class.getName(), app.getApplicationInfo().className);
		assertSame(app, YXApplication.instance);

		// push client: bound to WnsMain, logged in on the stand-in, a wid from it (the reply's
		// connection is dropped; the first screen's foreground heartbeat opens the session again)
		WnsServiceImpl wns = (WnsServiceImpl) WnsClientFactory.getThirdPartyWnsService();
		// The wid stays 0 until the anonymous login reply is read, so it is polled for.
		waitFor("anonymous login", () -> wns.getWid() != 0);
		assertNotNull(push.ticket(wns.getWid()));
		// configuration, phone-state receiver, native settings, image loader, observers, location data
		assertSame(app, AppConfigure.getAppContext());
		// The first receiver for the phone-state broadcast is expected to be the app's own.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
				.get(0) instanceof AutoAnswerReceiver);
		// The stored HTTP address is the test API server's base URL.
		assertEquals(api.baseUrl(), SysPrefs.getHttpUrl(app));
		assertTrue(ImageLoader.getInstance().isInited());
		assertFalse(shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
		assertFalse(shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.AUTHORITY_URI).isEmpty());
		waitFor("location data", () -> LocatHelper.getInstance().loaded);
		// A lookup that yields a real area code shows that the location data was parsed, not only
		// marked loaded.
		assertEquals("010", LocatHelper.getInstance().getAreaCode("13910001234"));

		Activity splash = launch();
		waitFor("push session", () -> String.valueOf(wns.getStatus()).contains("session=open"));
		// The splash delay is 2000 ms: at 1900 ms nothing has started yet, and 100 ms later the
		// login screen has.
		passTime(1900);
		assertNull(next(splash));
		passTime(100);
		Activity login = next(splash);
		assertTrue(login instanceof LoginActivity);
		// The splash finishes itself once it has started the next screen.
		assertTrue(splash.isDestroyed());
	}

	@Test
	public void withASavedAccountTheSplashOpensTheMainTabsAndLeavingTheAppPutsThePushClientInTheBackground() throws Exception {
		// Logging in saves the account, which makes the splash choose the main tabs later on.
		Activity main = logIn(PHONE, "10001", "123456");
		assertTrue(main instanceof MainTabActivity);
		assertTrue(UserPrefs.isAccountValid(main));
		WnsServiceImpl wns = (WnsServiceImpl) WnsClientFactory.getThirdPartyWnsService();
		waitFor("push session", () -> wns.getStatus() != null && wns.getStatus().contains("session=open"));

		// the last screen stopped: background heartbeat; a screen started again: foreground
		int before = heartbeats().size();
		close(main);
		waitFor("background heartbeat", () -> heartbeats().size() > before);
		// A background heartbeat carries connFlag 1 and a foreground one carries 0.
		assertEquals(1, last(heartbeats()).connFlag);
		int after = heartbeats().size();
		Activity splash = launch();
		waitFor("foreground heartbeat", () -> heartbeats().size() > after);
		assertEquals(0, last(heartbeats()).connFlag);

		passTime(2000);
		// The same 2000 ms delay, now leading to the main tabs because the account is saved.
		assertTrue(next(splash) instanceof MainTabActivity);
	}

	private static List<PushEvent> heartbeats() {
		List<PushEvent> all = push.received("wnscloud.heartbeat");
		// Sorting by arrival time makes the last element the newest heartbeat, whatever order the
		// server's list has.
		all.sort((a, b) -> Long.compare(a.time, b.time));
		return all;
	}

	private static SdkConnMgrInfo last(List<PushEvent> beats) {
		// Decodes the newest heartbeat's body and returns its connection info, whose connFlag the
		// test reads.
		return beats.get(beats.size() - 1).body(WnsCmdHeartBeatReq.class).connInfo;
	}
}
