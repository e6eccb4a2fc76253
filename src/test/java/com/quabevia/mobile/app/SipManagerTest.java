package com.quabevia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.data.LevelData;
import com.quabevia.mobile.data.StatusCodeData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SIP path: started as the app starts it, the library downloaded from the conf's sip_lib
 * address (the built stand-in libsytua.so), registration and a call reported through
 * UAStateCallback's events.
 */
@RunWith(RobolectricTestRunner.class)
public class SipManagerTest {

	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final Subscriber<StatusCodeData> callEvents = new Subscriber<StatusCodeData>() {
		@Override
		public void onEvent(StatusCodeData data) {
			events.add("call " + data.value + "/" + data.defaultCode);
		}
	};
	private final Subscriber<LevelData> regEvents = new Subscriber<LevelData>() {
		@Override
		public void onEvent(LevelData data) {
			events.add("level " + data.value + "/" + data.extra);
		}
	};
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AppConfigure.init(app, new AppDirectoryContext(app), null);
		// what the conf reply and the login leave in the preferences
		SipPrefs.setServer(app, "127.0.0.1");
		SipPrefs.setRealm(app, "127.0.0.1");
		SipPrefs.setPort(app, 5060);
		SipPrefs.setExpire(app, 300);
		UserPrefs.setUid(app, "10001");
		UserPrefs.setPassword(app, "secret");
		NotificationCenter.defaultCenter().subscriber(StatusCodeData.class, callEvents);
		NotificationCenter.defaultCenter().subscriber(LevelData.class, regEvents);

		final byte[] lib = Files.readAllBytes(Paths.get("target/native/libsytua.so"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/libsytua.so", exchange -> {
			exchange.sendResponseHeaders(200, lib.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(lib);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		NotificationCenter.defaultCenter().unsubscribe(StatusCodeData.class, callEvents);
		NotificationCenter.defaultCenter().unsubscribe(LevelData.class, regEvents);
		server.stop(0);
	}

	@Test
	public void registersCallsConnectsAndEndsOnHangUp() throws Exception {
		// the first start has no library yet: nothing starts and a call finds no service
		SipManager.start3();
		SipManager.makeCall("075500000002");
		await("call 205/100");

		SipManager.startDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/libsytua.so");
		await("level 200/200");
		assertTrue(SipManager.soLoaded);
		assertEquals(200, SipManager.status);

		SipManager.makeCall("075500000002");
		await("call 201/404");
		// one call at a time
		SipManager.makeCall("075500000003");
		await("call 205/101");
		SipManager.hangUp();
		await("call 200/200");

		assertEquals(Arrays.asList("call 205/100", "level 200/200", "call 202/404", "call 201/404",
				"call 205/101", "call 200/200"), events);
	}

	private void await(String event) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!events.contains(event) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(events + " lacks " + event, events.contains(event));
	}
}
