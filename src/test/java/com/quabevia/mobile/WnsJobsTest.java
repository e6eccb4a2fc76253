package com.quabevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import LANRITIX.WnsCmdSpeed4TestReq;
import LANRITIX.WnsReportTestIpInfo;
import QMF_PROTOCAL.QmfTokenInfo;

import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.login.LoginClient;
import com.tencent.wns.client.login.inte.WnsLoginService;
import com.tencent.wns.client.login.inte.WnsLoginService.OauthType;
import com.tencent.wns.service.ServantManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ralraro.config.ConfigManager;
import ralraro.config.ConfigSection;
import ralraro.host.WnsServiceImpl;
import ralraro.request.EmptyValues;
import stubserver.push.PushEvent;
import stubserver.push.PushServer;
import stubserver.push.TransferHandler;
import stubsignin.SignInProvider;

/**
 * The push client's jobs beyond the session, from the app's start against the push
 * server stand-in: the speed test, the log upload the server asks for, and QQ/WeChat sign-in.
 */
public class WnsJobsTest extends AppHost {

	/**
	 * One day in ms: 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private WnsServiceImpl wns;

	@Before
	public void startedByTheApp() throws Exception {
		wns = (WnsServiceImpl) WnsClientFactory.getThirdPartyWnsService();
		// Every job needs both the binding and the wid.
		waitFor("anonymous login", () -> wns.isConnected() && wns.getWid() != 0);
	}

	/**
	 * The speed test back on its schedule; the client finishes its work before the test ends
	 * (Robolectric then empties every looper's queue, the client's threads' too).
	 */
	@After
	public void defaultScheduleAndAtRest() throws Exception {
		// Default intervals and every probe port answering again, so the next test starts from the
		// same state.
		schedule(null, null);
		for (int port : push.probePorts()) {
			push.setProbeAnswering(port, true);
		}
		waitFor("the client at rest", () -> {
			List<PushEvent> all = push.events();
			// At rest means the server's last event is over a second old.
			return all.isEmpty() || all.get(all.size() - 1).time < System.currentTimeMillis() - 1000;
		});
	}

	// ---- speed test

	@Test
	public void theSpeedTestProbesTheListedAddressesAndReportsTheirLatencies() throws Exception {
		// With 1 ms intervals, a test is due on the next heartbeat's reply.
		schedule(1L, 1L);
		// Earlier reports may have had failures; this waits for one with none.
		WnsCmdSpeed4TestReq report = nextReport(r -> failed(r) == 0);
		assertEquals(push.probePorts().size(), report.reportList.size());
		for (WnsReportTestIpInfo ip : entries(report)) {
			assertEquals(0x7f000001, ip.ip);
			// In these entries protocol holds the probe port, and port holds the outcome: 1
			// answered, 0 or less failed.
			assertTrue(push.probePorts().contains((int) ip.protocol));
			assertEquals("raw WNS ping answered", 1, ip.port);
			assertTrue(ip.latency.minDelay >= ip.latency.avgDelay && ip.latency.avgDelay >= 0);
		}
		// At least one ping per reported entry.
		assertTrue(push.received("probe.ping").size() >= report.reportList.size());

		// a passed test waits the long interval, not the short one
		schedule(DAY, 1L);
		// The current test finishes first, so its list request is not counted as a new one.
		int asked = settled();
		heartbeat();
		// This gives the client time to ask for a list if it wrongly would.
		Thread.sleep(1000);
		assertEquals(asked, push.received("wnscloud.gettestip").size());
	}

	@Test
	public void aFailedProbeIsReportedAsFailedAndRetriedOnTheShorterSchedule() throws Exception {
		int dead = push.probePorts().get(0);
		// This port stops answering for the rest of the test; @After turns it back on.
		push.setProbeAnswering(dead, false);
		schedule(1L, 1L);
		WnsCmdSpeed4TestReq report = nextReport(r -> failed(r) == dead);
		for (WnsReportTestIpInfo ip : entries(report)) {
			// Only the dead port's entry is negative.
			assertTrue(ip.protocol == dead ? ip.port < 0 : ip.port == 1);
		}

		// only the short interval has passed: the failed test runs again
		schedule(DAY, 1L);
		settled();
		nextReport(r -> failed(r) == dead);
	}

	// ---- log upload

	@Test
	public void theServersLogUploadCommandSendsTheLogFilesToTheReportAddress() throws Exception {
		heartbeat(); // a connection the server can send on
		long now = System.currentTimeMillis();
		// It asks for the last hour's logs under the tag "user-report" and returns the batch id.
		long batch = push.requestLogUpload(now - 60 * 60 * 1000L, now, "user-report");
		waitFor("the whole packed file", () -> {
			List<PushServer.LogChunk> chunks = push.logChunks();
			// The upload is complete when a chunk carries the packed file's full length.
			return chunks.stream().anyMatch(c -> c.batchId == batch && c.fileSize == push.logFile(batch).length);
		});
		PushServer.LogChunk chunk = push.logChunks().stream().filter(c -> c.batchId == batch).findFirst().get();
		assertEquals("user-report", chunk.tag);

		// a zip of the day's log files of both sides, holding the client's own lines
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now));
		Map<String, String> logs = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(push.logFile(batch)))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				logs.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// getOrDefault makes a missing entry fail the assertion, with the names printed, instead
		// of throwing.
		assertTrue(logs.keySet().toString(), logs.getOrDefault("service/" + today + ".log", "").contains("log upload asked by the server"));
		assertTrue(logs.keySet().toString(), logs.containsKey("client/" + today + ".log"));
	}

	// ---- QQ / WeChat sign-in

	@Test
	public void signInThroughQqAndWeChatKeepsTheTokenSendsItAndLogoffResets() throws Exception {
		SignInProvider provider = new SignInProvider();
		WnsLoginService login = new LoginClient(WnsClientFactory.getInternalWnsService(), provider);
		AtomicReference<TransferHandler.Call> call = new AtomicReference<>();
		// Each transfer call is recorded and answered with code 0.
		push.setTransferHandler(c -> {
			call.set(c);
			return new TransferHandler.Reply(0, "", "ok".getBytes(StandardCharsets.UTF_8));
		});

		String uid = null;
		// QQ, then WeChat; the WeChat uid is the one logged off below.
		for (OauthType type : new OauthType[] { OauthType.QQ_OAUTH, OauthType.WECHAT_OAUTH }) {
			AtomicReference<IWnsResult.IWnsLoginResult> result = new AtomicReference<>();
			login.login(type, result::set);
			waitFor("signed in", () -> result.get() != null);
			assertEquals(0, result.get().getWnsCode());
			uid = result.get().getUid();
			assertEquals(type, login.getLoginType(uid));
			assertEquals(uid, provider.check(login.getToken(uid)));

			// After sign-in, a transfer carries the sign-in token as its key.
			QmfTokenInfo sent = transfer(call);
			assertEquals(type == OauthType.QQ_OAUTH ? EmptyValues.REFRESHTOKEN_QQ.value() : EmptyValues.REFRESHTOKEN_WECHAT.value(), sent.type);
			assertEquals(uid, provider.check(new String(sent.key, StandardCharsets.UTF_8)));
		}

		AtomicReference<IWnsResult.IWnsBaseResult> off = new AtomicReference<>();
		login.logoff(uid, off::set);
		waitFor("logged off", () -> off.get() != null);
		assertEquals(0, off.get().getWnsCode());
		// After logoff the token is the empty string.
		assertEquals("", login.getToken(uid));
		// After logoff the transfer's key no longer maps to a uid.
		assertNull(provider.check(new String(transfer(call).key, StandardCharsets.UTF_8)));
		push.setTransferHandler(null);
	}

	@Test
	public void aRefusedSignInReachesTheCallbackAsAnError() throws Exception {
		SignInProvider provider = new SignInProvider();
		// Every sign-in is refused.
		provider.refuse(true);
		WnsLoginService login = new LoginClient(WnsClientFactory.getInternalWnsService(), provider);
		// Every OauthType, not just QQ and WeChat.
		for (OauthType type : OauthType.values()) {
			AtomicReference<IWnsResult.IWnsLoginResult> result = new AtomicReference<>();
			login.login(type, result::set);
			waitFor("answered", () -> result.get() != null);
			assertEquals(SignInProvider.REFUSED, result.get().getWnsCode());
			assertNull(result.get().getUid());
		}
	}

	// ---- helpers

	/** Sends a transfer; returns the token info the server got with it. */
	private QmfTokenInfo transfer(AtomicReference<TransferHandler.Call> call) throws Exception {
		// Cleared so the call read below is this transfer's.
		call.set(null);
		AtomicReference<IWnsResult.IWnsTransferResult> reply = new AtomicReference<>();
		wns.sendRequest("app.whoami", 20000, new byte[] { 1 }, reply::set);
		waitFor("transfer reply", () -> reply.get() != null);
		assertEquals(0, reply.get().getWnsCode());
		assertNotNull(call.get().token);
		return call.get().token;
	}

	/** The speed test on, its intervals after a passed and after a failed test (ms; null: the defaults). */
	private static void schedule(Long afterSuccess, Long afterFailure) {
		ConfigSection config = ConfigManager.getInstance().getConfig();
		config.put("SpeedTestEnabled", null);
		config.put("TraceSucReportInterval", afterSuccess);
		config.put("TraceFailReportInterval", afterFailure);
	}

	@SuppressWarnings("unchecked")
	private static List<WnsReportTestIpInfo> entries(WnsCmdSpeed4TestReq report) {
		return report.reportList;
	}

	/** The probe port that failed in a report (0: none). */
	private static int failed(WnsCmdSpeed4TestReq report) {
		for (WnsReportTestIpInfo ip : entries(report)) {
			// Only the first failed entry is returned; a real port is never 0, so 0 means none.
			if (ip.port <= 0) {
				return ip.protocol;
			}
		}
		return 0;
	}

	/**
	 * A heartbeat (the one the app's switch to the foreground makes the service send), after whose
	 * reply the client looks at the speed test's schedule.
	 */
	private static void heartbeat() throws Exception {
		int seen = push.received("wnscloud.heartbeat").size();
		// Switching to the foreground makes the service send a heartbeat.
		ServantManager.getInstance().setBackground(false);
		waitFor("heartbeat", () -> push.received("wnscloud.heartbeat").size() > seen);
	}

	/** Waits until no speed test has run for a second; returns how many lists were asked. */
	private static int settled() throws Exception {
		waitFor("speed test done", () -> push.events().stream()
				.filter(e -> e.cmd.startsWith("probe.") || e.cmd.equals("wnscloud.gettestip") || e.cmd.equals("wnscloud.speed4test"))
				.allMatch(e -> e.time < System.currentTimeMillis() - 1000));
		return push.received("wnscloud.gettestip").size();
	}

	/** Heartbeats until the server gets a new speed-test report that matches. */
	private WnsCmdSpeed4TestReq nextReport(Predicate<WnsCmdSpeed4TestReq> wanted) throws Exception {
		int seen = push.received("wnscloud.speed4test").size();
		AtomicReference<WnsCmdSpeed4TestReq> found = new AtomicReference<>();
		AtomicLong nextBeat = new AtomicLong();
		waitFor("speed test report", () -> {
			List<PushEvent> reports = push.received("wnscloud.speed4test");
			// Only reports that arrived after the call are checked.
			for (PushEvent e : reports.subList(seen, reports.size())) {
				WnsCmdSpeed4TestReq r = e.body(WnsCmdSpeed4TestReq.class);
				if (r != null && wanted.test(r)) {
					found.set(r);
					return true;
				}
			}
			// At most one heartbeat a second; each reply lets the client check the schedule again.
			if (System.currentTimeMillis() > nextBeat.get()) {
				nextBeat.set(System.currentTimeMillis() + 1000);
				ServantManager.getInstance().setBackground(false);
			}
			return false;
		});
		return found.get();
	}
}
