package stubserver.push;

import LANRITIX.WnsCmdPushRegisterReq;
import PUSHAPI.Push;
import PUSHAPI.PushRsp;
import PUSHAPI.STMsg;
import QMF_LOG.LogInfo;
import QMF_LOG.WnsCmdLogUploadReq;
import QMF_LOG.WnsCmdReportLog;
import QMF_PROTOCAL.QmfBusiControl;
import QMF_PROTOCAL.QmfDownstream;
import QMF_PROTOCAL.QmfUpstream;

import com.qq.jce.wup.d;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server of the app's embedded push/transfer client (com.tencent.wns,
 * ralraro.*): a small working peer on 127.0.0.1 for the client's wire format (see {@link Frame}).
 * It answers handshake, ping, heartbeat, anonymous login ("wnscloud.getwid": a wid and a B2
 * ticket whose key it keeps for later crypt-1 frames), push register (a token), bind / unbind,
 * transfers (the business bytes go to a {@link TransferHandler}; the default one answers raw HTTP
 * requests with an HTTP response), the speed-test list and report, and log reports; it sends
 * pushes and log-upload commands to a client when asked, and sees the client's acknowledgements.
 * Every reply is computed from what arrived, and everything that arrives is recorded
 * ({@link #events()}).
 *
 * <p>Start: {@code PushServer.start(0)} (port 0 = a free port, for tests) or {@link #start()}
 * (port from wns.server.port, default 18090). The client is pointed at {@link #address()}
 * through its own "wns.debug.ip" hook. {@link #main} runs it alone.
 */
public final class PushServer {
	public static final int DEFAULT_PORT = 18090, DEFAULT_LOG_PORT = 18091;
	static final long ANONYMOUS = 999L;

	/** A B2 ticket this server issued: B2 names it in crypt-1 frame headers, key crypts their bodies. */
	public static final class Ticket {
		public final long wid;
		public final byte[] b2;
		public final byte[] key;

		Ticket(long wid, byte[] b2, byte[] key) {
			this.wid = wid;
			this.b2 = b2;
			this.key = key;
		}
	}

	/** A client registered for pushes. */
	public static final class Registration {
		public final String token;
		public final long uin;
		/** The register request's push switch (WnsCmdPushRegisterReq.sound). */
		public final boolean pushOn;
		final PushConnection conn;
		final int crypt;
		final Ticket ticket;

		Registration(String token, long uin, boolean pushOn, PushConnection conn, int crypt, Ticket ticket) {
			this.token = token;
			this.uin = uin;
			this.pushOn = pushOn;
			this.conn = conn;
			this.crypt = crypt;
			this.ticket = ticket;
		}
	}

	/** A push sent; ack is the client's "wnscloud.pushrsp" for it once that arrives. */
	public static final class SentPush {
		public final String token;
		public final long uin;
		public final long time;
		public final String mark;
		public final PushMessage message;
		private PushRsp ack;

		SentPush(String token, long uin, long time, String mark, PushMessage message) {
			this.token = token;
			this.uin = uin;
			this.time = time;
			this.mark = mark;
			this.message = message;
		}

		public synchronized PushRsp ack() {
			return ack;
		}

		synchronized void acknowledge(PushRsp rsp) {
			ack = rsp;
		}
	}

	/** One log chunk received (WnsCmdReportLog's LogInfo), by the channel or by the HTTP log receiver. */
	public static final class LogChunk {
		public final long uin;
		public final long batchId;
		public final String reportType;
		public final String tag;
		public final int fileSize;
		public final int offset;
		public final byte[] data;
		public final String via;

		LogChunk(long uin, WnsCmdReportLog r, LogInfo info, String via) {
			this.uin = uin;
			this.batchId = r.batchId;
			this.reportType = r.reportType;
			this.tag = r.tag;
			this.fileSize = r.fileSize;
			this.offset = info.offset;
			this.data = info.data == null ? new byte[0] : info.data;
			this.via = via;
		}
	}

	/** An opened upstream frame: its QmfUpstream and business bytes (inflated when they came zipped). */
	static final class Request {
		final Frame frame;
		final QmfUpstream up;
		final byte[] busi;
		final boolean zipped;
		/** The ticket whose key opened a crypt-1 frame, else null. */
		final Ticket ticket;

		Request(Frame frame, QmfUpstream up, byte[] busi, boolean zipped, Ticket ticket) {
			this.frame = frame;
			this.up = up;
			this.busi = busi;
			this.zipped = zipped;
			this.ticket = ticket;
		}

		PushEvent event(Object body, String note) {
			return new PushEvent(up.serviceCmd, frame.uin, up.seq, frame.crypt, body, note);
		}
	}

	private final ServerSocket listener;
	private final LogReceiver logReceiver;
	private final List<SpeedProbe> probes = new ArrayList<>();
	private final List<PushConnection> connections = new CopyOnWriteArrayList<>();
	private final List<PushEvent> events = new ArrayList<>();
	private final List<SentPush> sent = new ArrayList<>();
	private final List<LogChunk> logChunks = new ArrayList<>();
	private final Map<String, Ticket> ticketsByB2 = new HashMap<>();
	private final Map<Long, Ticket> newestTickets = new HashMap<>();
	private final Map<String, Long> widsByClient = new HashMap<>();
	private final Map<String, Registration> registrations = new LinkedHashMap<>();
	private final Set<Long> bound = new TreeSet<>();
	private final SecureRandom random = new SecureRandom();
	private final String logFile;
	private volatile TransferHandler transferHandler = new HttpTransferHandler();
	private long nextWid = 100001;
	private long lastPushTime;
	private long lastBatch;
	private int nextSeq = 1_000_000_000;
	private int pushCount;

	private PushServer(int port, int logPort, int probeCount) throws IOException {
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		logFile = setting("wns.server.log", "WNS_SERVER_LOG", "");
		for (int i = 0; i < probeCount; i++) {
			probes.add(new SpeedProbe(this));
		}
		logReceiver = new LogReceiver(this, logPort);
	}

	/** Starts on wns.server.port (else env WNS_SERVER_PORT, else 18090), the log receiver on wns.log.port (else 18091). */
	public static PushServer start() throws IOException {
		return start(intSetting("wns.server.port", "WNS_SERVER_PORT", DEFAULT_PORT));
	}

	/** Starts on 127.0.0.1:port; port 0 takes a free port, and then the log receiver takes one too. */
	public static PushServer start(int port) throws IOException {
		int logPort = port == 0 ? 0 : intSetting("wns.log.port", "WNS_LOG_PORT", DEFAULT_LOG_PORT);
		return start(port, logPort, intSetting("wns.probe.count", "WNS_PROBE_COUNT", 2));
	}

	public static PushServer start(int port, int logPort, int probeCount) throws IOException {
		PushServer server = new PushServer(port, logPort, probeCount);
		daemon(server::accept, "push-server").start();
		server.log("listening on " + server.address() + ", log receiver " + server.logUrl() + ", speed-test probes " + server.probePorts());
		return server;
	}

	public static void main(String[] args) throws Exception {
		PushServer server = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		Thread.currentThread().join();
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** "127.0.0.1:port": what the client's "wns.debug.ip" hook takes. */
	public String address() {
		return "127.0.0.1:" + port();
	}

	/**
	 * Sets the system property wns.debug.ip to {@link #address()}, for the start to hand to the
	 * client, and wns.log.server (the client's log report address) to {@link #logUrl()}.
	 */
	public PushServer useForApp() {
		System.setProperty("wns.debug.ip", address());
		System.setProperty("wns.log.server", logUrl());
		return this;
	}

	public int logPort() {
		return logReceiver.port();
	}

	/** Where "wns.logupload" tells the client to post its log frames. */
	public String logUrl() {
		return "http://127.0.0.1:" + logPort() + "/log";
	}

	public List<Integer> probePorts() {
		List<Integer> ports = new ArrayList<>();
		for (SpeedProbe p : probes) {
			ports.add(p.port());
		}
		return ports;
	}

	/** A probe that does not answer stays in the speed-test list: an address whose test fails. */
	public void setProbeAnswering(int port, boolean answering) {
		for (SpeedProbe p : probes) {
			if (p.port() == port) {
				p.answering = answering;
			}
		}
	}

	public void setTransferHandler(TransferHandler handler) {
		transferHandler = handler == null ? new HttpTransferHandler() : handler;
	}

	TransferHandler transferHandler() {
		return transferHandler;
	}

	public void stop() {
		try {
			listener.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (PushConnection c : connections) {
			c.close();
		}
		for (SpeedProbe p : probes) {
			p.close();
		}
		logReceiver.stop();
	}

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				s.setTcpNoDelay(true);
				PushConnection c = new PushConnection(this, s);
				connections.add(c);
				daemon(c, "push-conn-" + s.getPort()).start();
			} catch (IOException e) {
				if (!listener.isClosed()) {
					log("accept: " + e.getMessage());
				}
			}
		}
	}

	void closed(PushConnection c) {
		connections.remove(c);
	}

	// ---- sending to a client

	/** Sends a push to the client that registered last with its push switch on and is still connected. */
	public SentPush sendPush(PushMessage message) throws IOException {
		Registration target = null;
		synchronized (this) {
			for (Registration r : registrations.values()) {
				if (r.pushOn && connectionOf(r) != null) {
					target = r;
				}
			}
		}
		if (target == null) {
			throw new IllegalStateException("no connected client is registered for pushes");
		}
		return sendPush(target.token, message);
	}

	/**
	 * Sends a push to the client registered under this token, on its newest open connection: an
	 * unsolicited "wns.push" frame (a seq no request has) whose body is Push{time, [STMsg{time,
	 * WUP map, 0, ""}], mark, token}. The time is later than every push before it, which the
	 * client's de-duplication asks for.
	 */
	public SentPush sendPush(String token, PushMessage message) throws IOException {
		Registration r;
		PushConnection conn;
		SentPush p;
		int seq;
		synchronized (this) {
			r = registrations.get(token);
			conn = r == null ? null : connectionOf(r);
			if (conn == null) {
				throw new IllegalStateException("no open connection for token " + token);
			}
			lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
			p = new SentPush(token, r.uin, lastPushTime, "push-" + (++pushCount), message);
			sent.add(p);
			seq = nextSeq++;
		}
		ArrayList<STMsg> msgs = new ArrayList<>();
		msgs.add(new STMsg(p.time, message.toWup(), 0, ""));
		Push push = new Push(p.time, msgs, p.mark, token);
		conn.send(r.crypt, Frame.FLAG_NOTIFY, conn.appId, ticketFor(r), r.uin,
				new QmfDownstream(seq, r.uin, 0, 0, "wns.push", Codec.encode(push), null, "", seq));
		log("sent " + p.mark + " to uin " + r.uin + ": " + message);
		return p;
	}

	/** The registering connection while it is open, else the newest open connection of the same uin. */
	private PushConnection connectionOf(Registration r) {
		if (r.conn.isOpen()) {
			return r.conn;
		}
		PushConnection found = null;
		for (PushConnection c : connections) {
			if (c.isOpen() && c.uin == r.uin) {
				found = c;
			}
		}
		return found;
	}

	/**
	 * Asks the client that registered last (else the newest connection) to upload its logs of a
	 * time span: an unsolicited "wns.logupload" frame with WnsCmdLogUploadReq whose server is
	 * {@link #logUrl()}. Returns the batch id the client's log frames will carry.
	 */
	public long requestLogUpload(long startTime, long endTime, String tag) throws IOException {
		PushConnection conn = null;
		Registration reg = null;
		long batch;
		int seq;
		synchronized (this) {
			for (Registration r : registrations.values()) {
				if (connectionOf(r) != null) {
					reg = r;
				}
			}
			conn = reg != null ? connectionOf(reg) : connections.isEmpty() ? null : connections.get(connections.size() - 1);
			if (conn == null) {
				throw new IllegalStateException("no client is connected");
			}
			lastBatch = Math.max(System.currentTimeMillis() / 1000, lastBatch + 1);
			batch = lastBatch;
			seq = nextSeq++;
		}
		WnsCmdLogUploadReq req = new WnsCmdLogUploadReq();
		req.startTime = startTime;
		req.endTime = endTime;
		req.logLevel = 0;
		req.server = logUrl();
		req.appKey = "";
		req.reportType = "log";
		req.sessionId = "";
		req.extra = "";
		req.batchId = batch;
		req.tag = tag == null ? "" : tag;
		long uin = reg != null ? reg.uin : conn.uin;
		conn.send(reg != null ? reg.crypt : 2, 0, conn.appId, reg != null ? ticketFor(reg) : null, uin,
				new QmfDownstream(seq, uin, 0, 0, "wns.logupload", Codec.encode(req), null, "", seq));
		log("asked uin " + uin + " for its logs, batch " + batch + " to " + req.server);
		return batch;
	}

	// ---- what the connections call

	/** Opens a frame's body: decrypts it (crypt 1 by the ticket its B2 names), decodes QmfUpstream, inflates zipped business bytes; null if it cannot. */
	Request open(Frame f) {
		Ticket ticket = null;
		byte[] key = Codec.ZERO_KEY;
		if (f.crypt == 1) {
			synchronized (this) {
				ticket = ticketsByB2.get(Codec.hex(f.b2));
			}
			key = ticket == null ? null : ticket.key;
		} else if (f.crypt == 3) {
			key = null; // no A2 tickets here
		}
		byte[] plain = Codec.decrypt(f.crypt, key, f.body);
		QmfUpstream up = Codec.decode(QmfUpstream.class, plain);
		if (up == null) {
			return null;
		}
		byte[] busi = up.busiBuff == null ? new byte[0] : up.busiBuff;
		int comp = compFlag(up.extra);
		if (comp == 0 && (f.flags & Frame.FLAG_ZIPPED) != 0) {
			comp = 1;
		}
		boolean zipped = false;
		if (comp != 0 && busi.length > 0) {
			byte[] inflated = Codec.inflate(comp, busi);
			if (inflated != null) {
				busi = inflated;
				zipped = true;
			}
		}
		return new Request(f, up, busi, zipped, ticket);
	}

	private static int compFlag(byte[] extra) {
		if (extra == null || extra.length == 0) {
			return 0;
		}
		try {
			d wup = new d();
			wup.a("UTF-8");
			wup.a(extra);
			Object c = wup.b("busiCompCtl") ? wup.d("busiCompCtl") : null;
			return c instanceof QmfBusiControl ? ((QmfBusiControl) c).compFlag : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static byte[] wup(String key, Object value) {
		d wup = new d();
		wup.a("UTF-8");
		wup.a(key, value);
		return wup.f();
	}

	/** The wid for a getwid: the frame's uin when it names one, else the one this client id got before, else a new one. */
	synchronized long widFor(Request r) {
		long asked = r.frame.uin;
		if (asked != 0 && asked != ANONYMOUS) {
			return asked;
		}
		String client = r.up.clientId != null && !r.up.clientId.isEmpty() ? r.up.clientId : r.up.deviceInfo;
		if (client == null || client.isEmpty()) {
			return nextWid++;
		}
		Long wid = widsByClient.get(client);
		if (wid == null) {
			wid = nextWid++;
			widsByClient.put(client, wid);
		}
		return wid;
	}

	/** Issues a new B2 ticket for this wid (32 random bytes) with its 16-byte key. */
	synchronized Ticket issue(long wid) {
		byte[] b2 = new byte[32];
		byte[] key = new byte[16];
		random.nextBytes(b2);
		random.nextBytes(key);
		Ticket t = new Ticket(wid, b2, key);
		ticketsByB2.put(Codec.hex(b2), t);
		newestTickets.put(wid, t);
		return t;
	}

	/** Registers the client for pushes; the token is new for each uin and stays the same when it registers again. */
	synchronized String register(PushConnection conn, Request r, WnsCmdPushRegisterReq req) {
		long uin = r.frame.uin;
		String token = null;
		for (Registration old : registrations.values()) {
			if (old.uin == uin) {
				token = old.token;
			}
		}
		if (token == null) {
			byte[] b = new byte[8];
			random.nextBytes(b);
			token = "wns-" + uin + "-" + Codec.hex(b);
		}
		boolean on = req == null || req.sound;
		registrations.remove(token);
		registrations.put(token, new Registration(token, uin, on, conn, r.frame.crypt, r.ticket));
		return token;
	}

	synchronized void bind(long uin, boolean bind) {
		if (bind) {
			bound.add(uin);
		} else {
			bound.remove(uin);
		}
	}

	void acknowledged(PushEvent e, PushRsp ack) {
		SentPush match = null;
		if (ack != null) {
			synchronized (this) {
				for (SentPush p : sent) {
					if (p.mark.equals(ack.mark) && p.time == ack.ptime) {
						match = p;
					}
				}
			}
		}
		record(e);
		if (match != null) {
			match.acknowledge(ack);
		}
	}

	/** Records a WnsCmdReportLog's chunks, from the channel or the HTTP log receiver. */
	void logReport(Request r, WnsCmdReportLog report, String via) {
		int n = 0;
		if (report != null && report.logInfos != null) {
			synchronized (this) {
				for (LogInfo info : report.logInfos) {
					logChunks.add(new LogChunk(r.frame.uin, report, info, via));
					n++;
				}
			}
		}
		String what = report == null ? "no WnsCmdReportLog" : n + " chunk(s) of batch " + report.batchId + ", file " + report.fileSize + " bytes";
		record(new PushEvent(via.equals("channel") ? r.up.serviceCmd : "log.report", r.frame.uin, r.up.seq, r.frame.crypt, report, what + " via " + via));
	}

	// ---- records

	void record(PushEvent e) {
		synchronized (events) {
			events.add(e);
			events.notifyAll();
		}
		log("got " + e);
	}

	void log(String line) {
		String text = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [push-server] " + line;
		System.out.println(text);
		if (!logFile.isEmpty()) {
			try (Writer w = new FileWriter(logFile, true)) {
				w.write(text + "\n");
			} catch (IOException e) {
				// the console line is enough
			}
		}
	}

	/** Everything received so far, in order. */
	public List<PushEvent> events() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	/** The commands received so far, in order. */
	public List<String> commands() {
		List<String> out = new ArrayList<>();
		for (PushEvent e : events()) {
			out.add(e.cmd);
		}
		return out;
	}

	public List<PushEvent> received(String cmd) {
		List<PushEvent> out = new ArrayList<>();
		for (PushEvent e : events()) {
			if (e.cmd.equals(cmd)) {
				out.add(e);
			}
		}
		return out;
	}

	/** Waits up to timeoutMs until the count-th event of this command has arrived; returns it, or null. */
	public PushEvent await(String cmd, int count, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (events) {
			while (true) {
				int n = 0;
				for (PushEvent e : events) {
					if (e.cmd.equals(cmd) && ++n == count) {
						return e;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				events.wait(left);
			}
		}
	}

	public synchronized List<SentPush> sentPushes() {
		return new ArrayList<>(sent);
	}

	/** The ticket issued under this wid last, or null. */
	public synchronized Ticket ticket(long wid) {
		return newestTickets.get(wid);
	}

	/** The ticket to crypt a frame to a registered client with: its wid's newest (it may have logged in again). */
	private Ticket ticketFor(Registration r) {
		Ticket t = r.crypt == 1 ? ticket(r.uin) : null;
		return t != null ? t : r.ticket;
	}

	public synchronized Set<Long> boundUins() {
		return Collections.unmodifiableSet(new TreeSet<>(bound));
	}

	public synchronized List<LogChunk> logChunks() {
		return new ArrayList<>(logChunks);
	}

	/** A batch's log file put together from its chunks by their offsets (what arrived of it). */
	public byte[] logFile(long batchId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<LogChunk> chunks = new ArrayList<>();
		for (LogChunk c : logChunks()) {
			if (c.batchId == batchId) {
				chunks.add(c);
			}
		}
		chunks.sort((a, b) -> Integer.compare(a.offset, b.offset));
		for (LogChunk c : chunks) {
			if (c.offset == out.size()) {
				out.writeBytes(c.data);
			}
		}
		return out.toByteArray();
	}

	// ---- helpers

	static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	static String setting(String property, String env, String def) {
		String v = System.getProperty(property);
		if (v == null || v.isEmpty()) {
			v = System.getenv(env);
		}
		return v == null || v.isEmpty() ? def : v.trim();
	}

	static int intSetting(String property, String env, int def) {
		return Integer.parseInt(setting(property, env, String.valueOf(def)));
	}
}
