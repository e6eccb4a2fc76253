package com.quabevia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabevia.mobile.activity.LoadingActivity;
import com.quabevia.mobile.app.HostProviders;
import com.tencent.wns.service.ServiceShutdown;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.api.ApiServer;
import stubserver.push.PushServer;

/**
 * The host's part of a run of the app, for the start (AppStart) and the tests of the app's jobs:
 * what a device and its system give the app, and no more. A test class that extends AppHost runs
 * the app itself: the manifest's YXApplication (unit tests get a bare Application, see
 * robolectric.properties), created by Robolectric before each test method, with the two stand-in
 * servers on 127.0.0.1 and the device's part in place; screens start as the system starts them.
 * These classes run in a JVM of their own after the unit tests (the pom's app-tests execution,
 * selected by this class as a JUnit category), so the app's singletons never meet a unit test.
 *
 * <pre>
 * public class SomeJobTest extends AppHost {
 *     &#64;Test public void ...() throws Exception {
 *         Activity main = logIn(PHONE, "10001", "123456");  // splash, login screen typed in, main tabs
 *         // or step by step:
 *         Activity splash = launch();           // LoadingActivity, as the launcher starts it
 *         passTime(2000);                       // its delay on the clock
 *         Activity login = next(splash);        // the screen it started, now in front
 *         ((TextView) login.findViewById(R.id.et_login_pwd)).setText("123456");
 *         login.findViewById(R.id.bt_login).performClick();
 *         Activity tabs = awaitNext(login);     // after the API server's reply
 *         waitFor("balance", () -&gt; ...);       // anything a background thread brings
 *         back(someScreen);                     // back to the screen under it, with the result it set
 *         System.out.println(describe(tabs));  // what the screen shows
 *         api.sentSms(); push.sendPush(...);    // the servers' side
 *     }
 * }
 * </pre>
 *
 * The main looper runs only inside waitFor, passTime, next and Robolectric's own calls (never
 * blocked: waits sleep between idles); the clock moves only in passTime.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YXApplication.class)
@Category(AppHost.class)
public abstract class AppHost {
	/** The SIM's own number: the phone of the API server's seeded account 10001. */
	public static final String PHONE = "13800138000";

	public static ApiServer api;
	public static PushServer push;
	/** The system's contacts provider (empty until a test adds to it); the call log is beside it. */
	public static HostProviders.Contacts contacts;

	/**
	 * Controllers of the screens started through this class, keyed by instance. next, back, close
	 * and newIntent manage only screens found here.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
	/** Each screen's caller: the screen that started it and the request code (-1: no result asked). */
	private static final Map<Activity, Object[]> callers = new HashMap<>();
	/**
	 * The number of toasts describe has already reported, reset before each test.
	 */
	private static int toastsSeen;

	/**
	 * Starts the API and push server stand-ins on free ports of 127.0.0.1 and points the app at
	 * them (the native stand-in's deyx.api.url, the push client's wns.debug.ip), and has
	 * Robolectric bind the manifest's services for real (robolectric.bindRealServices: the app's
	 * own WnsMain, in this process). Before the application is created: &#64;BeforeClass.
	 */
	@BeforeClass
	public static void startServers() throws Exception {
		// Port 0 picks a free port. This runs before Robolectric creates the application, so the
		// app finds the servers' addresses when it starts.
		api = ApiServer.start(0).useForApp();
		push = PushServer.start(0).useForApp();
		// Read when a service is bound, so it must be set before the application's first bind.
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** Ends the app's push service (its session closes), then stops both servers. */
	@AfterClass
	public static void stopServers() {
		// Runs first, so the push service ends its session while the server still answers.
		ServiceShutdown.prepare();
		System.clearProperty("robolectric.bindRealServices");
		if (push != null) {
			push.stop();
			// System properties outlive the class in this JVM, so they are cleared along with
			// their server.
			System.clearProperty("wns.debug.ip");
			System.clearProperty("wns.log.server");
		}
		if (api != null) {
			api.stop();
			System.clearProperty("deyx.api.url");
		}
		api = null;
		push = null;
	}

	/**
	 * What a device has: a signing certificate for the app (any bytes: BaseActivity's check stays
	 * in force and shows its error dialog), the SIM's number, and the system's contacts and call
	 * log providers. Before each test, before any screen starts.
	 */
	@Before
	public void device() {
		// The maps are static, and the previous test's screens belonged to a previous application.
		screens.clear();
		callers.clear();
		toastsSeen = 0;
		Application app = RuntimeEnvironment.getApplication();
		// The bytes are not a certificate. They only give the package manager a signature to
		// return.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {
				new Signature(new byte[] { 1, 2, 3, 4 }) };
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
		contacts = HostProviders.install();
	}

	/**
	 * The app's process ends with the test: the image loader YXApplication inits is a static, and
	 * the class's next test in this JVM would find it still on this test's cache folder.
	 */
	@After
	public void processEnds() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/**
	 * Runs the main looper (not the clock) until the condition holds, while background threads
	 * (HTTP requests, the push client) do their work; fails after 30 s.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Uses real time, not the looper's clock, which stays put. Each pass idles before
		// checking, so results posted to the main looper count. The sleep leaves time to the
		// background threads.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Like waitFor with nothing to wait for: lets background work come in for ms of real time. */
	public static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// At least one idle runs, even for 0 ms.
		waitFor("nothing", () -> System.currentTimeMillis() >= end);
	}

	/** Moves the clock on by ms; the main looper runs what falls due (delayed messages). */
	public static void passTime(long ms) {
		// Only the clock moves, and background threads get no extra real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the launcher's screen, LoadingActivity, as the device's launcher does. */
	public static Activity launch() {
		// The explicit class is needed because start reads the intent's component.
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class));
	}

	/**
	 * The app's process starts again on the device's data (after it ended, as after a crash): the
	 * manifest's application is created as the system creates it and its onCreate runs the whole
	 * start again. Statics stay, as between two tests of a class.
	 */
	public static Application restart() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			// A new instance on the same base context. RuntimeEnvironment still returns the first
			// application.
			Application again = Instrumentation.newApplication(Class.forName(app.getApplicationInfo().className), app.getBaseContext());
			again.onCreate();
			return again;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Creates, starts and resumes the intent's screen, as the system does. */
	public static Activity start(Intent intent) {
		try {
			// An intent without a component fails here with a NullPointerException.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			screens.put(c.get(), c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(intent.toString(), e);
		}
	}

	/**
	 * The screen that the activity has started, brought to the front in the system's order: the
	 * old one pauses, the new one is created, started and resumed, then the old one stops (and is
	 * destroyed if it finished). Null if it started none.
	 */
	public static Activity next(Activity from) {
		// A startActivity posted to the main looper has happened only after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the intent off the started list, so a second call finds the next start or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		ActivityController<? extends Activity> old = screens.get(from);
		if (old != null) {
			// Follows the system's order: the old screen pauses, the new one resumes, then the old
			// one stops.
			old.pause();
		}
		Activity to = start(intent);
		// The request code, or -1 when the screen was started without asking for a result.
		callers.put(to, new Object[] { from, started == null ? -1 : started.requestCode });
		if (old != null) {
			old.stop();
			// A screen that finished as it started the next one is destroyed now.
			if (from.isFinishing()) {
				close(from);
			}
		}
		return to;
	}

	/**
	 * Back to the screen that started this one: the user presses back unless the screen has
	 * finished by itself. Once it has finished, the screen under it comes to the front again and,
	 * if it asked for a result, gets the one this screen set. Returns the screen in front.
	 */
	public static Activity back(Activity from) {
		if (!from.isFinishing()) {
			from.onBackPressed();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// A screen that handles back without finishing stays in front and is returned as is.
		if (!from.isFinishing()) {
			return from;
		}
		Object[] caller = callers.remove(from);
		Activity to = caller == null ? null : (Activity) caller[0];
		ActivityController<? extends Activity> under = to == null ? null : screens.get(to);
		// A screen with no known caller, such as one from launch, just closes and gives null.
		if (under == null) {
			close(from);
			return null;
		}
		ActivityController<? extends Activity> gone = screens.remove(from);
		gone.pause();
		// Runs onRestart and onStart of the screen under it. The result comes after them and
		// before onResume.
		under.restart();
		if ((Integer) caller[1] >= 0) {
			shadowOf(to).callOnActivityResult((Integer) caller[1], shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		}
		under.resume();
		// The finished screen is stopped and destroyed only once the one under it is in front.
		gone.stop().destroy();
		return to;
	}

	/** Waits for the activity to start a screen (after a reply from a server), then {@link #next}. */
	public static Activity awaitNext(Activity from) throws Exception {
		// peek leaves the intent in place for next to take.
		waitFor(from.getClass().getSimpleName() + " to open a screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** The system hands a running screen a new intent (a singleTask screen opened again, as by a link). */
	public static void newIntent(Activity activity, Intent intent) {
		// Works only for screens started through this class, since others are not in the map.
		screens.get(activity).newIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen goes away (the user leaves it): paused, stopped and destroyed as needed. */
	public static void close(Activity activity) {
		ActivityController<? extends Activity> c = screens.remove(activity);
		// The screen is removed from the map either way, and one already destroyed is not
		// destroyed again.
		if (c != null && !activity.isDestroyed()) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * The app's signing certificate as the device's package manager gives it: any bytes (a real
	 * X.509 certificate shows its details on SignActivity); BaseActivity's check stays in force.
	 */
	public static void signWith(byte[] certificate) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {
				new Signature(certificate) };
	}

	/** The device's shared storage (its SD card) mounted, or not (as Robolectric starts: removed). */
	public static void storage(boolean mounted) {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	/** The user taps what shows this text: in the screen's topmost dialog that has it, else on the screen. */
	public static void tap(Activity screen, String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Goes from the last shown, so the topmost dialog wins. Dialogs of other screens and
		// hidden ones are skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			View v = d.isShowing() && ownerOf(d) == screen ? withText(d.getWindow().getDecorView(), text) : null;
			if (v != null) {
				v.performClick();
				return;
			}
		}
		View v = withText(screen.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("nothing shows \"" + text + "\" on\n" + describe(screen));
		}
		v.performClick();
	}

	private static View withText(View v, String text) {
		// An invisible or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only a clickable TextView whose whole text equals the given one matches, Buttons
		// included. The first one in depth-first order wins.
		if (v instanceof TextView && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Binds the manifest's service that answers the action, as the system binds it (the account
	 * manager an authenticator, the sync manager a sync adapter), and returns its binder.
	 */
	public static IBinder bind(String action) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		// bindService needs an explicit intent, so the resolved class is set. No matching service
		// fails here with a NullPointerException.
		intent.setClassName(app, app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		// An array so the callback can hand out the binder. The callback comes on the main looper,
		// which waitFor runs.
		IBinder[] bound = new IBinder[1];
		app.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = service;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		waitFor(action + " bound", () -> bound[0] != null);
		return bound[0];
	}

	/**
	 * Logs in as a user does: the launcher's splash, its delay, then on the login screen the
	 * phone, account and password typed into the fields and the login button pressed. Returns the
	 * screen the reply opens (MainTabActivity for a valid account).
	 */
	public static Activity logIn(String phone, String uid, String pwd) throws Exception {
		Activity splash = launch();
		// The splash's delay, passed on the clock without real waiting.
		passTime(2000);
		Activity login = next(splash);
		return typeAndLogIn(login, phone, uid, pwd);
	}

	/** On the login screen: types the phone, account and password, presses login, waits for the next screen. */
	public static Activity typeAndLogIn(Activity login, String phone, String uid, String pwd) throws Exception {
		((TextView) login.findViewById(R.id.et_login_phone)).setText(phone);
		((TextView) login.findViewById(R.id.et_login_account)).setText(uid);
		((TextView) login.findViewById(R.id.et_login_pwd)).setText(pwd);
		login.findViewById(R.id.bt_login).performClick();
		return awaitNext(login);
	}

	/**
	 * What the screen shows: its class, title bar, texts, fields, buttons and images; then its
	 * open dialogs and the latest toast shown since the last call.
	 */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
		describeViews(activity.getWindow().getDecorView(), "  ", out);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && ownerOf(d) == activity) {
				out.append("  dialog:\n");
				describeViews(d.getWindow().getDecorView(), "    ", out);
			}
		}
		// Reported only when the count grew since the last call, and only the latest toast's text
		// even if several were shown.
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	private static Context ownerOf(Dialog d) {
		Context c = d.getContext();
		// A dialog's context can wrap the screen. Unwrapping stops at the activity or at a context
		// that wraps nothing.
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c;
	}

	private static void describeViews(View root, String indent, StringBuilder out) {
		// Insertion order fixes the output order: title, texts, fields, buttons, images. Empty
		// kinds are left out.
		Map<String, List<String>> parts = new java.util.LinkedHashMap<>();
		for (String kind : new String[] { "title", "texts", "fields", "buttons", "images" }) {
			parts.put(kind, new ArrayList<String>());
		}
		collect(root, parts);
		for (Map.Entry<String, List<String>> e : parts.entrySet()) {
			if (!e.getValue().isEmpty()) {
				out.append(indent).append(e.getKey()).append(": ").append(String.join(" | ", e.getValue())).append('\n');
			}
		}
	}

	private static void collect(View v, Map<String, List<String>> parts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Anything clickable counts as a button, whatever its class.
		boolean button = v instanceof Button || v.hasOnClickListeners();
		// EditText is a TextView, so it is tested first. TextViews with empty text are left out.
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			// Any input type with the password variation bit, visible-password included, shows one
			// star per character.
			boolean hidden = (e.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
			parts.get("fields").add((e.getHint() == null ? name(v) : e.getHint()) + ": \""
					+ (hidden ? e.getText().toString().replaceAll(".", "*") : e.getText()) + "\"");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String text = ((TextView) v).getText().toString().replace('\n', ' ');
			// The view with id tv_title is the title even when clickable.
			parts.get(v.getId() == R.id.tv_title ? "title" : button ? "buttons" : "texts").add(button ? "[" + text + "]" : text);
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			// A drawable not made from a resource gives id 0, and so no name after "=".
			String drawable = resourceName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId());
			String image = name(v) + (drawable.isEmpty() ? "" : "=" + drawable);
			parts.get(button ? "buttons" : "images").add(button ? "[" + image + "]" : image);
		}
		// A clickable layout is not listed itself. Its children are, each by its own clickability.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), parts);
			}
		}
	}

	private static String name(View v) {
		String name = resourceName(v.getId());
		return name.isEmpty() ? v.getClass().getSimpleName() : name;
	}

	private static String resourceName(int id) {
		// Ids 0 and NO_ID have no name. An id missing from the app's resources throws and also
		// gives "".
		if (id == 0 || id == View.NO_ID) {
			return "";
		}
		try {
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "";
		}
	}
}
