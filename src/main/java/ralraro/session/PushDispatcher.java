package ralraro.session;

import LANRITIX.WnsReportTestIpInfo;

import com.tencent.base.os.clock.c;
import com.tencent.wns.network.DnsResolver;
import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.service.RuntimeState;

import ralraro.config.AccessType;
import ralraro.config.ConfigManager;
import ralraro.config.IpEndpoint;
import ralraro.config.NetRoute;
import ralraro.log.Logger;
import ralraro.network.ConnectionListener;
import ralraro.network.NetworkState;
import ralraro.network.NetworkUtil;
import ralraro.probe.IpSpeedTester;
import ralraro.request.GetTestSpeedIpListRequest;
import ralraro.request.HeartBeatRequest;
import ralraro.request.PushRegisterRequest;
import ralraro.request.PushResponseAck;
import ralraro.request.RequestBase;
import ralraro.request.ResponseCallback;
import ralraro.request.ResponseManager;
import ralraro.request.SpeedTestReportRequest;
import ralraro.request.TransferRequest;
import ralraro.shell.TaskExecutor;
import ralraro.shell.ThreadHandler;
import ralraro.storage.TicketManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会话管理: the one session of the service and the requests sent over it.
 * <p>
 * States: 0 no session, 1 opening (the profiles are tried in turn: the debug server alone when
 * one is set, else the default domain, the backup domain and, behind a proxy, HTTP), 2 every
 * profile failed, 3 open, 4 open while a redirect the server asked for is being opened (the open
 * session serves meanwhile; SessionPendingRunnable gives up on the redirect).
 * <p>
 * sendRequest sends at once on an open session, else keeps the request (by priority) and opens
 * one; the kept requests go out when it opens and fail with 520 when it cannot be opened, or 515
 * when their time runs out first. Requests left over by a broken session come back here
 * (retainRequest) and go out on the next one. Replies are completed on the dispatcher thread
 * (dispatch), state changes happen on the manager thread.
 */
public class PushDispatcher {

	private static final String TAG = "SessionManager";
	/**
	 * The cap on kept requests: once 256 are kept and no session is open, sendRequest refuses the
	 * next one and returns false.
	 */
	private static final int MAX_WAITING = 256;

	/** onEvent: a notify push is waiting on the server (data: the PUSH_ATTACH text). */
	public static final int EVENT_PUSH_NOTIFY = 128;
	/** onEvent: the session state changed (message: the status text; data: the state). */
	public static final int EVENT_STATUS = 1;
	/** onEvent: the Wi-Fi asks for a sign-in (message: the network id). */
	public static final int EVENT_WIFI_AUTH = 580;

	/** What the service hears of the session. */
	public interface Listener {
		/** A heartbeat's result; flags are those it was sent with. */
		void onResponse(long seq, int code, byte[] data, byte flags, HeartBeatRequest request);

		void onError(int code);

		void onEvent(int event, String message, Object data);
	}

	/**
	 * Volatile so the double-checked getInstance publishes a fully built instance.
	 */
	private static volatile PushDispatcher instance;

	// read by the helper runnables
	volatile int state = 0;
	final List<ServerProfile> profileList = new CopyOnWriteArrayList<ServerProfile>();
	volatile ServerProfile primaryProfile;
	volatile ServerProfile backupProfile;
	volatile long uin;
	volatile long lastDetectTime = 0L;
	volatile boolean wifiAuthPending = false;
	volatile Listener eventHandler;

	private final ThreadHandler manager;
	private final ThreadHandler dispatcher;
	private final ResponseManager responseManager = new ResponseManager();
	private final LinkedList<RequestBase> waiting = new LinkedList<RequestBase>();
	private volatile Session session;
	private volatile Session redirectSession;
	private c wifiAuthClock;

	public static PushDispatcher getInstance() {
		if (instance == null) {
			synchronized (PushDispatcher.class) {
				if (instance == null) {
					instance = new PushDispatcher();
				}
			}
		}
		return instance;
	}

	protected PushDispatcher() {
		manager = new ThreadHandler("Wns.SessionManager", false, 0, null);
		dispatcher = new ThreadHandler("Wns.Dispatcher", false, 0, null);
		NetworkUtil.addListener(new ConnectionListener() {
			@Override
			public void onChanged(NetworkState before, NetworkState after) {
				// a new network: the session of the old one is dropped; the next request opens one
				if (before.isAvailable() && before.getType() != after.getType() && isSessionOpen()) {
					post(new SessionResetRunnable(PushDispatcher.this));
				}
			}
		});
	}

	public void setEventHandler(Listener handler) {
		eventHandler = handler;
	}

	private void post(Runnable r) {
		manager.getHandler().post(r);
	}

	private void postDelayed(Runnable r, long delay) {
		manager.getHandler().postDelayed(r, delay);
	}

	void setState(int newState) {
		if (state != newState) {
			Logger.info(TAG, "state " + state + " -> " + newState);
			state = newState;
		}
	}

	public int getState() {
		return state;
	}

	public boolean isSessionOpen() {
		return (state == 3 || state == 4) && session != null;
	}

	// ---- opening and closing

	/** Opens a session for the account (nothing when one is open or opening). */
	public boolean openSession(final long forUin) {
		post(new Runnable() {
			@Override
			public void run() {
				open(forUin);
			}
		});
		return true;
	}

	private void open(long forUin) {
		// one session serves every account: each request names its own uin
		if (session != null && state != 0 && state != 2) {
			return;
		}
		// Drops a leftover session from a failed try (state 2) or a closed one before the new
		// profiles are tried.
		closeAll();
		uin = forUin;
		profileList.clear();
		profileList.addAll(buildProfiles());
		// Read before tryNextProfile, which empties profileList as it goes.
		primaryProfile = profileList.isEmpty() ? null : profileList.get(0);
		backupProfile = profileList.size() > 1 ? profileList.get(1) : null;
		setState(1);
		tryNextProfile();
	}

	/** The servers to try, in order (see the class comment). */
	static List<ServerProfile> buildProfiles() {
		List<ServerProfile> list = new ArrayList<ServerProfile>();
		IpEndpoint debug = NetRoute.getDebugServer();
		if (debug != null) {
			list.add(new ServerProfile(debug.ip, debug.port, null, 0, 1, 5));
			return list;
		}
		int port = NetRoute.getDefaultPort();
		String domain = NetRoute.getDefaultDomain();
		String backup = NetRoute.getBackupDomain();
		list.add(new ServerProfile(domain, port, null, 0, 1, 1));
		// Equal domains would only repeat the same try, so the backup is added only when it
		// differs.
		if (!backup.equals(domain)) {
			list.add(new ServerProfile(backup, port, null, 0, 1, 3));
		}
		if (NetworkUtil.isProxyRequired()) {
			@SuppressWarnings("deprecation")
			String proxy = android.net.Proxy.getDefaultHost();
			@SuppressWarnings("deprecation")
			int proxyPort = android.net.Proxy.getDefaultPort();
			list.add(new ServerProfile(domain, port, proxy, proxyPort, 2, 4));
		}
		return list;
	}

	private void tryNextProfile() {
		while (!profileList.isEmpty()) {
			// Each profile is removed as it is tried, so failed() resumes with the next one, and
			// an empty list means every one failed.
			ServerProfile p = profileList.remove(0);
			Session s = new Session();
			// Set before connect so that this session's opened or failed report matches session.
			session = s;
			Logger.info(TAG, "open session " + s.getSessionNo() + " to " + p);
			// On true the loop stops; a later failure comes back through failed(), which calls
			// this again.
			if (s.connect(uin, p, true)) {
				return;
			}
			close(s);
			session = null;
		}
		allFailed();
	}

	private void allFailed() {
		session = null;
		setState(2);
		// -1 fails the kept requests of every account.
		failWaiting(520, WnsError.getErrorMessage(520), -1L);
		updateStatus(520);
		if (NetworkUtil.isWifi()) {
			startWifiAuthCheck();
		}
	}

	private void startWifiAuthCheck() {
		// The clock is built once and reused, so the delay (default 3000 ms) is read from config
		// only the first time.
		if (wifiAuthClock == null) {
			wifiAuthClock = new c(ConfigManager.getInstance().getConfig().getLong("WifiAuthDetectDelay", 3000L),
					new WifiAuthAlarm(this));
		}
		wifiAuthPending = true;
		wifiAuthClock.a();
	}

	/**
	 * Closes the session (on the manager thread); the next request opens a new one. Requests sent
	 * from now on (after a login, GetWidRequest closes the session) wait for that one.
	 */
	public void closeSession() {
		final Session closing;
		// The state changes under the waiting lock, so a concurrent sendRequest sees state 0 and
		// keeps its request instead of sending on the closing session.
		synchronized (waiting) {
			closing = session;
			setState(0);
		}
		post(new Runnable() {
			@Override
			public void run() {
				// not one such a request has opened meanwhile
				if (session == closing) {
					closeAll();
					setState(0);
				}
			}
		});
	}

	private void closeAll() {
		Session s = session;
		// Both fields are cleared before closing, so late reports from these sessions no longer
		// match and are only closed again.
		Session r = redirectSession;
		session = null;
		redirectSession = null;
		if (r != null) {
			close(r);
		}
		if (s != null) {
			close(s);
		}
	}

	/**
	 * Closes the session; a request its connection thread was taking out of the pending table
	 * while close failed the others is failed once that thread has stopped.
	 */
	private static void close(Session s) {
		s.close();
		s.forceAllTimeout();
	}

	// ---- what the sessions tell (on their connection threads)

	public void onSessionOpened(final Session s, final int type) {
		// Posted so that every state change happens on the manager thread.
		post(new Runnable() {
			@Override
			public void run() {
				opened(s, type);
			}
		});
	}

	public void onSessionFailed(final Session s, final int errno) {
		post(new Runnable() {
			@Override
			public void run() {
				failed(s, errno);
			}
		});
	}

	public void onSessionError(final Session s, final int code) {
		post(new Runnable() {
			@Override
			public void run() {
				broken(s, code);
			}
		});
	}

	/** The session has nothing in flight: kept requests may go. */
	public void onSendAvailable() {
		post(new Runnable() {
			@Override
			public void run() {
				sendWaiting();
			}
		});
	}

	private void opened(Session s, int type) {
		// A redirect has opened. It replaces the session only while state is still 4; otherwise
		// the redirect was given up meanwhile.
		if (s == redirectSession) {
			redirectSession = null;
			if (state != 4) {
				close(s);
				return;
			}
			Session old = session;
			Logger.info(TAG, "redirected to " + s.getServerProfile());
			// Swapped under the waiting lock so sendRequest never sees state 3 paired with the old
			// session.
			synchronized (waiting) {
				session = s;
				backupProfile = null;
				setState(3);
			}
			if (old != null) {
				close(old);
			}
			sendWaiting();
			return;
		}
		// A report from a session already replaced or closed is only closed.
		if (s != session) {
			close(s);
			return;
		}
		ServerProfile redirect = s.getRedirectProfile();
		synchronized (waiting) {
			// Only a type 1 open with a redirect profile starts a redirect; the current session
			// serves meanwhile, in state 4.
			setState(type == 1 && redirect != null ? 4 : 3);
		}
		updateStatus(0);
		// Kept requests go out now, on the current session, without waiting for the redirect.
		sendWaiting();
		if (state == 4) {
			backupProfile = redirect;
			redirectSession = new Session();
			// If the redirect cannot even start, it is given up at once. Otherwise
			// SessionPendingRunnable gives up after connect plus handshake timeout, e.g. 20000 +
			// 10000 = 30000 ms.
			if (!redirectSession.connect(uin, redirect, true)) {
				close(redirectSession);
				redirectSession = null;
				new SessionPendingRunnable(this).run();
			} else {
				ConfigManager cm = ConfigManager.getInstance();
				postDelayed(new SessionPendingRunnable(this), cm.getConfig().getLong("ConnectTimeout")
						+ cm.getConfig().getLong("HandshakeTimeout"));
			}
		}
		// A session over HTTP starts its first TCP detection at once.
		if (isDetectAllowed()) {
			scheduleTcpDetect(1, 0L);
		}
		startSpeedTest();
	}

	private void startSpeedTest() {
		// Any value but 1 turns the test off; a missing key counts as on.
		if (ConfigManager.getInstance().getConfig().getLong("SpeedTestEnabled", 1L) != 1L) {
			return;
		}
		try {
			IpSpeedTester.getInstance().startTest(uin, (byte) 1);
		} catch (RuntimeException e) {
			Logger.info(TAG, "speed test not started", e);
		}
	}

	private void failed(Session s, int errno) {
		// A failed redirect leaves the open session alone; only the redirect is given up.
		if (s == redirectSession) {
			redirectSession = null;
			close(s);
			new SessionPendingRunnable(this).run();
			return;
		}
		if (s != session) {
			close(s);
			return;
		}
		Logger.warn(TAG, "session " + s.getSessionNo() + " failed: " + SessionUtil.getErrorMessage(errno));
		close(s);
		session = null;
		// The remaining profiles are tried in order; when none is left, allFailed runs.
		tryNextProfile();
	}

	private void broken(Session s, int code) {
		// A break while still opening counts as a failed open, so the next profile is tried.
		if (s == redirectSession || (s == session && state == 1)) {
			failed(s, 1);
			return;
		}
		if (s != session) {
			close(s);
			return;
		}
		Logger.warn(TAG, "session " + s.getSessionNo() + " broken: " + code);
		session = null;
		// The session is closed with the code, then whatever it still holds is timed out.
		s.closeWithReason(code);
		s.forceAllTimeout();
		setState(0);
		post(new SessionStatusRunnable(this, code));
		boolean again;
		// The session is reopened only if requests are kept; otherwise the next sendRequest opens
		// one.
		synchronized (waiting) {
			again = !waiting.isEmpty();
		}
		if (again) {
			open(uin);
		}
	}

	void updateStatus(int code) {
		Listener l = eventHandler;
		if (l != null) {
			l.onEvent(EVENT_STATUS, WnsError.getErrorMessage(code), Integer.valueOf(state));
		}
	}

	// ---- requests

	/**
	 * Sends the request, or keeps it until a session is open. False only when it cannot even be
	 * kept (then no callback follows).
	 */
	public boolean sendRequest(RequestBase request) {
		if (request == null) {
			return false;
		}
		boolean openNeeded;
		// The state check and the insert share the lock with the state changes in closeSession and
		// opened, so a request is either sent on an open session or kept.
		synchronized (waiting) {
			Session s = session;
			if ((state == 3 || state == 4) && s != null) {
				return s.handleRequest(request);
			}
			if (waiting.size() >= MAX_WAITING) {
				Logger.error(TAG, "too many requests waiting, refused " + request);
				return false;
			}
			int i = 0;
			// New requests go behind every kept one of equal or higher priority. E.g. with
			// priorities [5,3,3,1], a new 3 goes in at index 3.
			while (i < waiting.size() && waiting.get(i).getPriority() >= request.getPriority()) {
				i++;
			}
			waiting.add(i, request);
			// While opening (state 1), the kept requests go out once the session opens; only
			// states 0 and 2 need a new open.
			openNeeded = state == 0 || state == 2;
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				expireWaiting();
			}
		}, Math.max(0, request.getTimeout()) + 10L);
		if (openNeeded) {
			// The request id stands for the uin here; one session serves every account anyway.
			openSession(request.getRequestId());
		}
		// True for a kept request too: its result still comes through its callback.
		return true;
	}

	/** A request the broken session could not finish: sent again on the next one, unless its time is up. */
	public void retainRequest(RequestBase request) {
		if (request == null) {
			return;
		}
		// A request whose time is up fails at once with 515 instead of being kept.
		if (request.isTimedOut()) {
			request.completeWithError(515, "read time out");
			return;
		}
		synchronized (waiting) {
			// addFirst puts a request already sent once ahead of newer kept ones, whatever its
			// priority.
			waiting.addFirst(request);
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				expireWaiting();
			}
		}, Math.max(0, request.getTimeout()) + 10L);
	}

	private void sendWaiting() {
		List<RequestBase> out = new ArrayList<RequestBase>();
		Session s;
		synchronized (waiting) {
			s = session;
			if ((state != 3 && state != 4) || s == null) {
				return;
			}
			// Copied and cleared under the lock, then sent after it is released, so sends do not
			// hold up sendRequest.
			out.addAll(waiting);
			waiting.clear();
		}
		for (RequestBase r : out) {
			s.handleRequest(r);
		}
	}

	/** The server asked for a flush: whatever is kept goes now. */
	public void flush() {
		post(new Runnable() {
			@Override
			public void run() {
				sendWaiting();
			}
		});
	}

	private void expireWaiting() {
		List<RequestBase> expired = new ArrayList<RequestBase>();
		synchronized (waiting) {
			for (Iterator<RequestBase> it = waiting.iterator(); it.hasNext();) {
				RequestBase r = it.next();
				if (r.isTimedOut()) {
					it.remove();
					expired.add(r);
				}
			}
		}
		// Completion runs outside the lock, so callbacks do not hold waiting.
		for (RequestBase r : expired) {
			r.completeWithError(515, "read time out");
		}
	}

	/** Fails the kept requests of the uin (all of them for -1). */
	private void failWaiting(int code, String msg, long ofUin) {
		List<RequestBase> failed = new ArrayList<RequestBase>();
		synchronized (waiting) {
			for (Iterator<RequestBase> it = waiting.iterator(); it.hasNext();) {
				RequestBase r = it.next();
				if (ofUin == -1L || r.getRequestId() == ofUin) {
					it.remove();
					failed.add(r);
				}
			}
		}
		for (RequestBase r : failed) {
			r.completeWithError(code, msg);
		}
	}

	/** A transfer of business bytes under a command; the reply goes to callback. */
	public boolean transfer(long forUin, byte[] data, String cmd, boolean tlv, boolean zip, int crypt, int timeout,
			byte priority, ResponseCallback callback, byte[] token) {
		TransferRequest r = new TransferRequest(forUin, data, cmd, tlv, false, crypt, timeout, callback, token);
		r.setCompress(zip);
		r.setPriority(priority);
		return sendRequest(r);
	}

	/**
	 * A heartbeat for the account; its result goes to the event handler with flags (the command
	 * that asked for it: 5 foreground, 6 background, 7 login).
	 */
	public boolean sendHeartbeat(long forUin, byte scene, byte flags) {
		Session s = session;
		ServerProfile p = s == null ? null : s.getServerProfile();
		// With no open session the server type is 4. The background flag is 0 while the app is
		// active, 1 otherwise.
		HeartBeatRequest hb = new HeartBeatRequest(forUin, (byte) (p == null ? 4 : p.getServerType()), accessType(),
				(byte) (RuntimeState.isActive() ? 0 : 1), false, scene);
		// The callback carries flags so the event handler learns which command asked for this
		// heartbeat.
		hb.setCallback(new ConfigResponseCallback(this, hb, flags));
		return sendRequest(hb);
	}

	static byte accessType() {
		if (NetworkUtil.isMobile()) {
			return AccessType.fromMobileType(NetworkUtil.getNetworkState().getMobileType().getValue());
		}
		return NetworkUtil.isWifi() ? AccessType.WIFI.value() : AccessType.Unknown.value();
	}

	/** A heartbeat (or another status request) has completed with errcode. */
	void onRequestComplete(int errcode, long requestId) {
		// 548 is the config a heartbeat brings (see ResponseCallback), so it is neither logged nor
		// reported as a failure.
		if (errcode == 0) {
			// the speed test's schedule is checked at each heartbeat as well as at each session open
			startSpeedTest();
		} else if (errcode != 548) {
			Logger.warn(TAG, "status request of " + requestId + " failed: " + errcode);
			post(new SessionStatusRunnable(this, errcode));
		}
	}

	/**
	 * Logs the account out: with tellServer the server is told to stop its pushes first; the
	 * account's kept requests fail with 583; with clearTicket its tickets are forgotten.
	 */
	public void logout(long forUin, boolean tellServer, boolean clearTicket) {
		Logger.info(TAG, "logout " + forUin + ", tellServer = " + tellServer);
		// Kept requests fail first, so none of this account's go out after the logout.
		failWaiting(583, WnsError.getErrorMessage(583), forUin);
		if (tellServer) {
			PushRegisterRequest r = new PushRegisterRequest(forUin, false, 0, null, (short) 0, null);
			r.setCallback(new StatusCallback(this));
			sendRequest(r);
		}
		if (clearTicket) {
			TicketManager.clearTicket(forUin);
		}
	}

	// ---- replies and pushes (RequestManager, PushHandler)

	/** Completes a request (type 0: its reply) or hands on a TLV chunk (type 1: a ResponseTask). */
	public void dispatch(final Object task, final int type) {
		// Replies complete on the dispatcher thread, apart from the manager thread that changes
		// state.
		dispatcher.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (type == 0) {
					responseManager.completeRequest((RequestBase) task);
				} else {
					ResponseTask t = (ResponseTask) task;
					responseManager.completeRequestBuffer(t.getRequest(), t.isLast(), t.getData());
				}
			}
		});
	}

	/** Acknowledges a push. */
	public void dispatch(long forUin, PushResponseAck.AckInfo ack, String token) {
		sendRequest(new PushResponseAck(forUin, ack, token, true));
	}

	/** The server tells a push is waiting (a notify frame). */
	public void dispatchPush(long forUin, String cmd, int seq, long sec, String attach) {
		Logger.info(TAG, "push notify uin=" + forUin + ", cmd=" + cmd + ", seq=" + seq + ", time=" + sec);
		Listener l = eventHandler;
		if (l != null) {
			l.onEvent(EVENT_PUSH_NOTIFY, cmd, attach);
		}
	}

	/** A server error the app must be told of (1915: no beta access, with the download URL). */
	public void dispatchWnsError(int code, String msg, String url) {
		Listener l = eventHandler;
		if (l != null) {
			l.onEvent(code, msg, url);
		}
	}

	// ---- speed test (IpSpeedTester, SpeedTestTask)

	public void requestTestIpList(long forUin, final byte trigger) {
		GetTestSpeedIpListRequest r = new GetTestSpeedIpListRequest(forUin, accessType());
		r.setCallback(new ResponseCallback() {
			@Override
			public void onResponse(long key, int result, Object data, boolean isLastOne) {
				// A reply that is not a list starts no test.
				if (data instanceof ArrayList) {
					IpSpeedTester.getInstance().startSpeedTest(key, trigger, (ArrayList) data);
				}
			}

			@Override
			public void onError(long key, int errCode, String errMsg) {
				IpSpeedTester.getInstance().setState(IpSpeedTester.TestState.NotDone);
			}

			@Override
			public void onBytes(long key, boolean isLastOne, byte[] data) {
			}
		});
		sendRequest(r);
	}

	/**
	 * Reports the tested addresses (a result code in each port: 1 raw, 2 HTTP, below 0 failed). A
	 * test with a failed address counts as failed once reported, so it runs again on the shorter
	 * schedule (IpSpeedTester.isTestDue).
	 */
	public void reportSpeedTest(long forUin, ArrayList list) {
		boolean allPassed = true;
		for (Object o : list) {
			// An entry that is not a WnsReportTestIpInfo, or whose port is 0 or below, marks the
			// test as not passed. An empty list counts as passed.
			allPassed &= o instanceof WnsReportTestIpInfo && ((WnsReportTestIpInfo) o).port > 0;
		}
		final IpSpeedTester.TestState reported = allPassed ? IpSpeedTester.TestState.Done : IpSpeedTester.TestState.NotDone;
		SpeedTestReportRequest r = new SpeedTestReportRequest(forUin, list);
		r.setCallback(new ResponseCallback() {
			@Override
			public void onResponse(long key, int result, Object data, boolean isLastOne) {
				// The test counts as done only once the server has taken the report; an error
				// leaves it NotDone.
				IpSpeedTester.getInstance().setState(reported);
			}

			@Override
			public void onError(long key, int errCode, String errMsg) {
				IpSpeedTester.getInstance().setState(IpSpeedTester.TestState.NotDone);
			}

			@Override
			public void onBytes(long key, boolean isLastOne, byte[] data) {
			}
		});
		sendRequest(r);
	}

	// ---- TCP detection while the session runs over HTTP (TcpDetectRunnable)

	/** Only a session over HTTP is worth replacing by TCP. */
	boolean isDetectAllowed() {
		Session s = session;
		ServerProfile p = s == null ? null : s.getServerProfile();
		return p != null && p.getProtocol() == 2;
	}

	void scheduleTcpDetect(final int tries, long delay) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				TaskExecutor.getInstance().execute(new TcpDetectRunnable(PushDispatcher.this, tries));
			}
		}, delay);
	}

	/**
	 * Tries a plain TCP connect to the profile's server; when it works the HTTP session is closed
	 * (SessionRetryRunnable) so the next one opens over TCP.
	 */
	boolean tryTcpConnect(ServerProfile p) {
		if (p == null) {
			return false;
		}
		String host = p.getServerHost();
		// The default and backup domains are resolved through DnsResolver; any other host is used
		// as given. No answer means no try.
		String ip = host.equals(NetRoute.getDefaultDomain()) || host.equals(NetRoute.getBackupDomain())
				? DnsResolver.getInstance().resolve(host) : host;
		if (ip == null) {
			return false;
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, p.getServerPort()),
					(int) ConfigManager.getInstance().getConfig().getLong("ConnectTimeout"));
			Logger.info(TAG, "tcp works to " + p + ", leaving http");
			// On success the switch is posted to the manager thread. The socket is only a probe
			// and is closed in finally either way.
			post(new SessionRetryRunnable(this));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// done
			}
		}
	}
}
