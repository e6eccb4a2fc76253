package com.quabevia.mobile;

import android.app.Activity;

import com.quabevia.mobile.activity.LoginActivity;
import com.quabevia.mobile.app.LocatHelper;
import com.quabevia.mobile.app.SysPrefs;
import com.tencent.wns.client.inte.WnsClientFactory;

import org.junit.Test;

import ralraro.host.WnsServiceImpl;

/**
 * The program's start (README): the manifest's YXApplication under Robolectric with the two
 * stand-in servers on 127.0.0.1, then the launcher's LoadingActivity and on, each screen printed
 * as it shows. With -Dstart.account=phone,uid,password the user then logs in on the login screen
 * (typing into its fields, pressing its button), leaves the app and opens it again from the
 * launcher: with the account saved, the splash opens the main tabs.
 * Not a test (its name does not end in Test): run it with -Dtest=AppStart.
 */
public class AppStart extends AppHost {

	/**
	 * Every line printed here starts with "== ", which sets it apart from the screen descriptions
	 * and the app's own output.
	 */
	private static void say(String line) {
		System.out.println("== " + line);
	}

	private static void show(Activity screen) {
		System.out.println(describe(screen));
	}

	@Test
	public void start() throws Exception {
		say("YXApplication created from the manifest; API server " + api.baseUrl() + ", push server " + push.address());
		Activity splash = launch();
		show(splash);
		// The splash moves on only after time passes; next() then reads the screen it started.
		passTime(2000);
		Activity screen = next(splash);
		show(screen);
		WnsServiceImpl wns = (WnsServiceImpl) WnsClientFactory.getThirdPartyWnsService();
		// The status printed below is the connected one only after the push client has a nonzero
		// wid and reports an open session.
		waitFor("the push session", () -> wns.getWid() != 0 && String.valueOf(wns.getStatus()).contains("session=open"));
		say("push client: " + wns.getStatus() + " on " + push.address() + "; API address in SysPrefs: "
				+ SysPrefs.getHttpUrl(screen) + "; location data " + (LocatHelper.getInstance().loaded ? "loaded" : "loading"));

		String account = System.getProperty("start.account", "");
		// With no account given, or when the splash opened a screen other than login, the run ends
		// after the first start.
		if (account.isEmpty() || !(screen instanceof LoginActivity)) {
			return;
		}
		// The property needs three comma-separated parts; with fewer, a[1] or a[2] throws
		// ArrayIndexOutOfBoundsException.
		String[] a = account.split(",");
		say("typing phone " + a[0] + ", account " + a[1] + " and the password, pressing the login button");
		screen = typeAndLogIn(screen, a[0], a[1], a[2]);
		settle(1500);
		show(screen);

		say("leaving the app, then opening it again from the launcher");
		close(screen);
		splash = launch();
		show(splash);
		passTime(2000);
		screen = next(splash);
		settle(1500);
		show(screen);
	}
}
