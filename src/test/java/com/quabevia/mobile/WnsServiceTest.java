/*
 * Runs the WNS client that YXApplication creates against a PushServer started once for the class
 * on a free port. HostApp builds the real WnsMain service and registers its binder for bindService
 * before YXApplication.onCreate runs, so the app's own binding reaches it in this process. Each
 * test starts only after the client is bound and has a wid from anonymous login, and ends once the
 * server has heard nothing for a second. Tests read the server's recorded events, tickets and
 * bound accounts, swap its transfer handler, and collect the client's callbacks in
 * AtomicReferences that waitFor polls.
 */
package com.quabevia.mobile;

import static com.quabevia.mobile.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LANRITIX.WnsCmdHeartBeatReq;
import PUSHAPI.PushRsp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.service.ServiceShutdown;
import com.tencent.wns.service.WnsMain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralraro.host.WnsServiceImpl;
import ralraro.http.HttpClientFactory;
import ralraro.ipc.BundleArgs;
import ralraro.ipc.Callbacks;
import ralraro.storage.TicketManager;
import ralraro.storage.TicketStoreHolder;
import stubserver.push.PushEvent;
import stubserver.push.PushMessage;
import stubserver.push.PushServer;
import stubserver.push.TransferHandler;

/**
 * The app's WNS client, as YXApplication starts it, against the push server stand-in: the host
 * gives the app the binding a device gives (the real WnsMain, in this process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WnsServiceTest.HostApp.class)
public class WnsServiceTest {

	public static class HostApp extends YXApplication {
		@Override
		public void onCreate() {
			// onBind(null) gives WnsMain's binder, and the shadow then hands it to any bindService
			// for that component.
			WnsMain main = Robolectric.buildService(WnsMain.class).create().get();
			shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, WnsMain.class), main.onBind(null));
			// The binding is registered before super.onCreate, so a bind made while the
			// application starts already finds the service.
			super.onCreate();
		}
	}

	private static PushServer server;
	private WnsServiceImpl wns;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port for the server.
		server = PushServer.start(0).useForApp();
	}

	@AfterClass
	public static void stopServer() {
		ServiceShutdown.prepare();
		server.stop();
		// These system properties are cleared so they do not carry over into later test classes in
		// the same JVM.
		System.clearProperty("wns.debug.ip");
		System.clearProperty("wns.log.server");
	}

	@Before
	public void startedByTheApp() throws Exception {
		// wnsService is private in YXApplication, so it is read by reflection; the check then
		// shows the app holds the factory's own client.
		Field f = YXApplication.class.getDeclaredField("wnsService");
		f.setAccessible(true);
		WnsService fromApp = (WnsService) f.get(RuntimeEnvironment.getApplication());
		assertSame(WnsClientFactory.getThirdPartyWnsService(), fromApp);
		wns = (WnsServiceImpl) fromApp;
		// Binding and the anonymous login are awaited separately; getWid is only worth polling
		// once the service is bound.
		waitFor("bound to WnsMain", () -> wns.isConnected());
		waitFor("anonymous login", () -> wns.getWid() != 0);
	}

	/**
	 * Waits until the server has heard nothing from the client for a second: Robolectric empties
	 * every looper's queue when a test ends, the client's threads' too, so the client finishes
	 * what it is doing first.
	 */
	@After
	public void atRest() throws Exception {
		waitFor("the client at rest", () -> {
			List<PushEvent> all = server.events();
			// A server that has recorded nothing yet also counts as at rest.
			return all.isEmpty() || all.get(all.size() - 1).time < System.currentTimeMillis() - 1000;
		});
	}

	@Test
	public void theSessionOpensOnTheServerAndBackgroundModeSwitchesItsHeartbeat() throws Exception {
		waitFor("handshake on the server", () -> !server.received("wnscloud.handshake").isEmpty());
		// The handshake reaching the server comes first; the client reports the session open only
		// afterwards.
		waitFor("session open", () -> wns.getStatus().contains("session=open"));

		wns.setBackgroundMode(true);
		// nextHeartbeat counts the heartbeats before it waits, so this reads the one sent after
		// the switch, with connFlag 1 for background.
		assertEquals(1, nextHeartbeat().connInfo.connFlag);
		wns.setBackgroundMode(false);
		assertEquals(0, nextHeartbeat().connInfo.connFlag);
	}

	@Test
	public void anonymousLoginKeepsTheWidsB2TicketInTheTicketStore() throws Exception {
		long wid = wns.getWid();
		PushServer.Ticket issued = server.ticket(wid);
		assertNotNull("the server issued a ticket to " + wid, issued);
		// the wid is the servant's as soon as the reply is read; the ticket is written right after
		waitFor("ticket kept", () -> TicketStoreHolder.getInstance().getB2Ticket(String.valueOf(wid), TicketManager.B2_LOGIN_TYPE) != null);
		B2Ticket kept = TicketStoreHolder.getInstance().getB2Ticket(String.valueOf(wid), TicketManager.B2_LOGIN_TYPE);
		// Both the B2 bytes and the key kept by the client match what the server issued for this
		// wid.
		assertArrayEquals(issued.b2, kept.getB2());
		assertArrayEquals(issued.key, kept.getKey());
		// hasTicket takes the wid both as the account string and as the number.
		assertTrue(TicketManager.hasTicket(String.valueOf(wid), wid));
	}

	@Test
	public void aPushAfterRegisteringBecomesTheNotificationAndIsAcknowledged() throws Exception {
		AtomicReference<IWnsResult.IWnsRegPushResult> reg = new AtomicReference<>();
		// The push can only be delivered once registration has succeeded, hence the check of the
		// result code before sending.
		wns.registerPush(true, reg::set);
		waitFor("push registered", () -> reg.get() != null);
		assertEquals(0, reg.get().getWnsCode());

		PushServer.SentPush sent = server.sendPush(new PushMessage("余额提醒", "您的余额为10元", "客服"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app shows the push as notification id 0.
		waitFor("notification", () -> shadowOf(nm).getNotification(0) != null);
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals("余额提醒", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification text is the content followed by " from " and the sender.
		assertEquals("您的余额为10元 from 客服", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		waitFor("acknowledged", () -> sent.ack() != null);
		PushRsp ack = sent.ack();
		// The acknowledgement carries back the push's time and mark, which tie it to the push that
		// was sent.
		assertEquals(sent.time, ack.ptime);
		assertEquals(sent.mark, ack.mark);
	}

	@Test
	public void aTransfersReplyAndAnHttpRequestsReplyComeBack() throws Exception {
		// This handler echoes as "re:<cmd>:<data>", so app.echo with hello comes back as
		// re:app.echo:hello.
		server.setTransferHandler(call -> new TransferHandler.Reply(0, "", ("re:" + call.cmd + ":"
				+ new String(call.data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
		AtomicReference<IWnsResult.IWnsTransferResult> reply = new AtomicReference<>();
		wns.sendRequest("app.echo", 20000, "hello".getBytes(StandardCharsets.UTF_8), reply::set);
		waitFor("transfer reply", () -> reply.get() != null);
		assertEquals(0, reply.get().getWnsCode());
		assertEquals("re:app.echo:hello", new String(reply.get().getBusiBuffer(), StandardCharsets.UTF_8));

		// HTTP over the channel: the stand-in's default handler answers the request it gets
		server.setTransferHandler(null);
		// toUrl gives a URL whose connection goes over the WNS channel; the server's default
		// handler then writes the method, path, cmd and body lines.
		HttpURLConnection conn = (HttpURLConnection) HttpClientFactory.toUrl("http://api.quabevia/v1/echo").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write("n=1".getBytes(StandardCharsets.UTF_8));
		}
		// Reading the body blocks until the reply arrives, which needs the main looper to keep
		// running, so it is read on another thread.
		String body = offMainThread(() -> {
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		});
		// The response code is read only after the body, when the reply is already there.
		assertEquals(200, conn.getResponseCode());
		assertTrue(body, body.contains("method=POST\npath=/v1/echo\n"));
		// The command is the URL's host and path without the scheme.
		assertTrue(body, body.contains("cmd=api.quabevia/v1/echo\n"));
		assertTrue(body, body.contains("body=n=1\n"));

		// a request that gets no reply in time is an IOException, as a failed connection's is
		server.setTransferHandler(call -> {
			try {
				// The reply is held back 3000 ms, past the 1000 ms read timeout set below.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return new TransferHandler.Reply(0, "", new byte[0]);
		});
		HttpURLConnection late = (HttpURLConnection) HttpClientFactory.toUrl("http://api.quabevia/v1/echo").openConnection();
		late.setReadTimeout(1000);
		assertThrows(IOException.class, () -> offMainThread(late::getInputStream));
		// and so is each later call, as after the header getters have asked first
		assertThrows(IOException.class, late::getInputStream);
		// The default handler is restored so atRest and later tests see its answers.
		server.setTransferHandler(null);
	}

	@Test
	public void bindUnbindAndLogoutReachTheServerAndComeBack() throws Exception {
		long wid = wns.getWid();
		AtomicReference<IWnsResult.IWnsBindResult> bound = new AtomicReference<>();
		wns.bind("u-1001", bound::set);
		waitFor("bound", () -> bound.get() != null);
		assertEquals(0, bound.get().getWnsCode());
		// Binding puts the wid into the server's bound accounts and unbinding takes it out again.
		assertTrue(server.boundUins().contains(wid));

		AtomicReference<IWnsResult.IWnsUnbindResult> unbound = new AtomicReference<>();
		wns.unbind("u-1001", unbound::set);
		waitFor("unbound", () -> unbound.get() != null);
		assertEquals(0, unbound.get().getWnsCode());
		assertFalse(server.boundUins().contains(wid));

		// logging out an account that has no servant here leaves this one signed in
		AtomicReference<Integer> other = new AtomicReference<>();
		// wid + 1 has no servant in this client; its logout answers with some code and this wid's
		// ticket stays.
		wns.logout(new BundleArgs.AccountArgs(wid + 1, null, true, false), new Callbacks.PlainCallback() {
			@Override
			public void onResult(int wnsCode, String errMsg) {
				other.set(wnsCode);
			}
		});
		waitFor("the other account's logout", () -> other.get() != null);
		assertTrue(TicketManager.hasTicket(String.valueOf(wid), wid));

		// Logging off sends one more push registration, the one that turns pushes off, so the
		// count before it is taken first.
		int registers = server.received("wnscloud.push.register").size();
		AtomicReference<IWnsResult.IWnsBaseResult> out = new AtomicReference<>();
		wns.logoff(true, out::set);
		waitFor("logged out", () -> out.get() != null);
		assertEquals(0, out.get().getWnsCode());
		// the server was told to stop the account's pushes, and its ticket is gone
		waitFor("push off on the server", () -> server.received("wnscloud.push.register").size() > registers);
		// After logoff the ticket for this wid is gone from the store.
		assertFalse(TicketManager.hasTicket(String.valueOf(wid), wid));
	}

	/** The heartbeat the server gets next. */
	private WnsCmdHeartBeatReq nextHeartbeat() throws Exception {
		// Counting first ensures the heartbeat returned is one sent after the call, not an earlier
		// one.
		int seen = heartbeats().size();
		waitFor("heartbeat", () -> heartbeats().size() > seen);
		List<PushEvent> all = heartbeats();
		return all.get(all.size() - 1).body(WnsCmdHeartBeatReq.class);
	}

	private static List<PushEvent> heartbeats() {
		List<PushEvent> all = server.received("wnscloud.heartbeat");
		// Anonymous heartbeats have their own command; both kinds are merged and sorted by time so
		// the last is the newest.
		all.addAll(server.received("wnscloud.anony.heartbeat"));
		all.sort((a, b) -> Long.compare(a.time, b.time));
		return all;
	}

	/** Runs a blocking call on another thread while the main looper keeps running here. */
	private static <T> T offMainThread(Callable<T> call) throws Exception {
		// Holds either the call's value or the exception it threw, so the exception can be
		// rethrown on the calling thread.
		AtomicReference<Object> result = new AtomicReference<>();
		Thread t = new Thread(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				result.set(e);
			}
		});
		t.start();
		// Joining the thread would block the main looper the reply depends on; waitFor polls until
		// the thread has ended instead.
		waitFor("call off the main thread", () -> !t.isAlive());
		if (result.get() instanceof Exception) {
			// Rethrowing here keeps the exception's type, so assertThrows on IOException sees it
			// as the call's own.
			throw (Exception) result.get();
		}
		@SuppressWarnings("unchecked")
		T value = (T) result.get();
		return value;
	}
}
