package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;
import QMF_PROTOCAL.QmfTokenInfo;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;

import ralraro.buffer.ByteUtils;
import ralraro.config.ConfigManager;
import ralraro.crypt.BaseCryptor;
import ralraro.crypt.FixedKeyCryptor;
import ralraro.crypt.KeyedCryptor;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;
import ralraro.packet.DeviceInfo;
import ralraro.stat.ConnectionManager;
import ralraro.stat.ReportEvent;
import ralraro.storage.TicketManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求基类. A request is made for an account (its uin, the request id; 999 is the anonymous one)
 * and gets its sequence number here. Subclasses give the command, the business bytes
 * (buildBusiData), the extra WUP values (fillParams) and, where the default does not do, the
 * cryptor (createStrategy); they hear the outcome in onResponse (a reply with wnsCode 0) or onError.
 * <p>
 * The outcome is told once: completeWithError and completeWithResponse go to the hooks only for a
 * request not yet completed. The TLV chunks of a reply go to the callback's onBytes (complete).
 * <p>
 * buildPacket frames the request: the business bytes, zipped when asked, go into a JCE QmfUpstream,
 * which is crypted and put in an UpStreamPacket (version 2) with the request's flags, its uin and,
 * under a B2 key, the B2 in the header.
 */
public abstract class RequestBase {

	private static final String TAG = "RequestBase";

	/** flags: the business bytes are zipped (the server inflates them). */
	public static final int FLAG_ZIPPED = 0x02;
	/** flags: the reply may come as TLV chunks. */
	public static final int FLAG_TLV = 0x10;
	/** flags: the server is asked to acknowledge the request. */
	public static final int FLAG_NEED_ACK = 0x1000;

	private static final AtomicInteger seqGenerator = new AtomicInteger(0);
	private static final String salt = ByteUtils.bytesToHex(randomBytes(8));

	private final int seqNo;
	private final long requestId;
	/**
	 * The one gate for onError and onResponse. Whichever of completeWithError,
	 * completeWithResponse or a last TLV chunk sets it first wins.
	 */
	private final AtomicBoolean completed = new AtomicBoolean(false);

	protected int sessionNo = 0;
	protected ResponseCallback callback = null;
	protected String account = null;
	protected int timeout;
	protected int flags = 0;
	/** The token info to send instead of the ticket's (JCE QmfTokenInfo), when set. */
	protected byte[] extraData = null;
	/** TLV chunks follow the reply (each one crypted, see RequestManager.onTlvRecv). */
	protected boolean needDecrypt = false;
	protected boolean notifyOnUiThread = false;
	protected B2Ticket ticket = null;
	protected A2Ticket ticketInfo = null;

	private String command = "";
	private byte priority = 0;
	private boolean needResponse = true;
	private boolean compress = false;
	private boolean logEnabled = true;
	private long sessionHash = 0L;
	private QmfDownstream downstream = null;
	private volatile boolean recorded = false;
	private int dispatchedChunks = 0;

	private volatile long startTime;
	private volatile long lastTouch;
	private volatile boolean refreshed = false;
	/**
	 * Extra time granted on top of timeout, both for the read and for isTimedOut.
	 */
	private volatile long delay = 0L;
	private volatile boolean retry = false;

	private String serverIP = "";
	private int serverPort = 0;
	private int connectionType = 0;
	/**
	 * Zero means not yet set; report then uses the start time or now.
	 */
	private long sendTime = 0L;
	private long recvTime = 0L;
	private long readTime = 0L;
	private long serverTime = 0L;
	private long stamp = 0L;
	private int recvLength = 0;
	/**
	 * Null until an error is set or told.
	 */
	private Integer errorCode = null;

	public RequestBase(long requestId) {
		this.requestId = requestId;
		this.seqNo = nextSeqNo();
		// RequestTimeout in ms, 60000 when unset, cast to int.
		this.timeout = (int) ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60000L);
		this.startTime = System.currentTimeMillis();
		this.lastTouch = startTime;
	}

	private static byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		new SecureRandom().nextBytes(b);
		return b;
	}

	/** The next sequence number, never 0. */
	public static int nextSeqNo() {
		int seq;
		do {
			// After Integer.MAX_VALUE the counter wraps to negative values. Only 0 is skipped, so
			// a sequence number can be negative.
			seq = seqGenerator.incrementAndGet();
		} while (seq == 0);
		return seq;
	}

	/** A random value of this process, part of the session hash. */
	public static String getSalt() {
		return salt;
	}

	// ---- the hooks

	/** The request failed: errCode is a WnsError code or the server's wnsCode. */
	abstract void onError(int errCode, String errMsg);

	/** The server's reply, with wnsCode 0. */
	abstract void onResponse(QmfDownstream downStream);

	/** The business bytes; null aborts the packet. */
	abstract byte[] buildBusiData();

	/** Extra values of the request's WUP map (none by default). */
	protected void fillParams(com.qq.jce.wup.d wup) {
	}

	/**
	 * The cryptor of the body: the B2 key of the uin's ticket (type 1, the B2 goes in the header),
	 * else the fixed key (type 2).
	 */
	protected BaseCryptor createStrategy() {
		B2Ticket b2 = TicketManager.getB2Ticket(requestId);
		// A B2 is used only when it is non-empty and has a key. Setting ticket here is what lets
		// buildPacket put the B2 in the header.
		if (b2 != null && b2.getB2() != null && b2.getB2().length > 0 && b2.getKey() != null) {
			ticket = b2;
			return new KeyedCryptor((byte) 1, b2.getKey());
		}
		return new FixedKeyCryptor();
	}

	// ---- completion

	/** Tells the failure to the request, unless it has already completed. */
	public void completeWithError(int errCode, String errMsg) {
		// A second outcome, or one after the last TLV chunk, is dropped; errorCode is set only for
		// the error that is told.
		if (completed.compareAndSet(false, true)) {
			errorCode = Integer.valueOf(errCode);
			onError(errCode, errMsg);
		}
	}

	/** Tells the reply to the request, unless it has already completed. */
	public void completeWithResponse(QmfDownstream downStream) {
		if (completed.compareAndSet(false, true)) {
			onResponse(downStream);
		}
	}

	/** One TLV chunk of the reply to the callback; the last one completes the request. */
	public void complete(boolean last, byte[] data) {
		if (last) {
			// Completes without onResponse, so a later completeWithError or completeWithResponse
			// is dropped. Chunks reach the callback whether or not the request has completed.
			completed.set(true);
		}
		if (callback != null) {
			callback.onBytes(getRequestId(), last, data);
		}
	}

	/** Records a reply for the statistics (not a result: that is onResponse or onError). */
	public void recordResponse(QmfDownstream downStream) {
		// Set even for a null reply; isDownstreamSet reads it.
		recorded = true;
		if (downStream != null && logEnabled) {
			Logger.debug(TAG, String.format("[S:%d] [C:%s] reply wnsCode = %d, bizCode = %d, cost = %dms", seqNo,
					command, downStream.wnsCode, downStream.bizCode, recvTime - sendTime));
		}
	}

	public boolean isCompleted() {
		return completed.get();
	}

	/** Whether the reply has been recorded (recordResponse). */
	public boolean isDownstreamSet() {
		return recorded;
	}

	/** A TLV chunk of the reply has been handed on for dispatch. */
	public void markDispatched() {
		dispatchedChunks++;
	}

	// ---- the packet

	/**
	 * The wire frame of the request, or null when it cannot be made. sessionHash is the session's
	 * hash (0: none); when it is set and unchanged, the request goes without device info and
	 * ticket (the server knows them from the session).
	 */
	public byte[] buildPacket(long sessionHash, boolean hashChanged) {
		// Stored first, so getSessionHash gives the last hash asked for even when the build fails.
		this.sessionHash = sessionHash;
		try {
			// Must run before the token is chosen, because it sets ticket for the mode 1 branch.
			BaseCryptor cryptor = createStrategy();
			if (cryptor == null) {
				Logger.error(TAG, String.format("[S:%d] [C:%s] no cryptor", seqNo, command));
				return null;
			}
			byte[] busi = buildBusiData();
			com.qq.jce.wup.d wup = new com.qq.jce.wup.d();
			fillParams(wup);

			UpStreamPacket packet = new UpStreamPacket();
			packet.setFlag((char) 2);
			packet.setEncoding(cryptor.getMode());
			packet.setType(seqNo);
			packet.setName(command);
			packet.setTimestamp(requestId);
			// The request's flags, with FLAG_ZIPPED added when compressing: need-ack and zipped
			// give 0x1002.
			packet.setLength(flags | (compress ? FLAG_ZIPPED : 0));
			// The default is an EMPTY token with no bytes.
			QmfTokenInfo token = new QmfTokenInfo(EmptyValues.EMPTY.value(), new byte[0], new HashMap<Integer, byte[]>());
			// Mode 1 puts the B2 both in the header and in the token, and mode 3 sends the A2. Any
			// other mode keeps the EMPTY token.
			if (cryptor.getMode() == 1 && ticket != null) {
				packet.setExtra(ticket.getB2());
				token = new QmfTokenInfo(EmptyValues.B2.value(), ticket.getB2(), new HashMap<Integer, byte[]>());
			} else if (cryptor.getMode() == 3 && ticketInfo != null) {
				token = new QmfTokenInfo(EmptyValues.A2.value(), ticketInfo.getA2(), new HashMap<Integer, byte[]>());
			}
			// a signed-in user's token info (JCE QmfTokenInfo from AuthManager) goes in its place
			QmfTokenInfo userToken = extraData == null ? null : JceCodec.decodeStruct(QmfTokenInfo.class, extraData);
			// Token info that decodes replaces the ticket's; a decode to null leaves the ticket's
			// in place.
			if (userToken != null) {
				token = userToken;
			}
			String deviceInfo = DeviceInfo.getInstance().getDeviceInfo(false);
			// Missing device info is sent as an empty string.
			byte[] plain = packet.encodePacket(busi, compress, wup, deviceInfo == null ? "" : deviceInfo, sessionHash,
					hashChanged, token, "", String.valueOf(requestId));
			if (plain == null) {
				return null;
			}
			byte[] body = cryptor.encrypt(plain);
			if (body == null) {
				Logger.error(TAG, String.format("[S:%d] [C:%s] encrypt failed", seqNo, command));
				return null;
			}
			packet.setPayload(body);
			return packet.pack();
		} catch (RuntimeException e) {
			Logger.error(TAG, String.format("[S:%d] [C:%s] buildPacket failed", seqNo, command), e);
			return null;
		}
	}

	/** The ticket the request goes under (the uin's B2), which with the device makes the session hash. */
	public byte[] getPayload() {
		B2Ticket b2 = TicketManager.getB2Ticket(requestId);
		// No B2 gives an empty array, never null.
		return b2 == null || b2.getB2() == null ? new byte[0] : b2.getB2();
	}

	public long getSessionHash() {
		return sessionHash;
	}

	/** The account the request's A2 ticket is kept under: its account, else its uin. */
	public String getAccountKey() {
		// An empty account counts as none.
		return account != null && account.length() > 0 ? account : String.valueOf(requestId);
	}

	// ---- what the request is

	public int getSeqNo() {
		return seqNo;
	}

	public long getRequestId() {
		return requestId;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command == null ? "" : command;
	}

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	public ResponseCallback getCallback() {
		return callback;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public byte getPriority() {
		return priority;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public boolean needsResponse() {
		return needResponse;
	}

	public void setNeedResponse(boolean needResponse) {
		this.needResponse = needResponse;
	}

	public void setNeedAck(boolean needAck) {
		// Sets or clears only the ack bit; the other flags stay as they are.
		flags = needAck ? (flags | FLAG_NEED_ACK) : (flags & ~FLAG_NEED_ACK);
	}

	/** Zips the business bytes. */
	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}

	/** The connection type it was sent over: 1 TCP, 2 HTTP (0 not sent). */
	public int getProtocol() {
		return connectionType;
	}

	public String getDescription() {
		return "seq=" + seqNo + ",cmd=" + command + ",uin=" + requestId + ",timeout=" + timeout + ",server="
				+ serverIP + ":" + serverPort + ",protocol=" + connectionType;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getDescription() + "]";
	}

	// ---- its way through the session

	public void setSessionNo(int sessionNo) {
		this.sessionNo = sessionNo;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP == null ? "" : serverIP;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	public void setSendTime(long t) {
		sendTime = t;
	}

	public void setRecvTime(long t) {
		recvTime = t;
	}

	public void setReadTime(long t) {
		readTime = t;
	}

	public void setServerTime(long t) {
		serverTime = t;
	}

	/** The uin the reply's header named. */
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	/** The reply arrived; tlvFollows tells whether TLV chunks follow it. */
	public void setSuccess(boolean tlvFollows) {
		// Only records whether TLV chunks follow; the outcome is told by the completion methods.
		needDecrypt = tlvFollows;
	}

	public void setDownstream(QmfDownstream downstream) {
		this.downstream = downstream;
	}

	public QmfDownstream getDownstream() {
		return downstream;
	}

	public void setRecvLength(int len) {
		recvLength = len;
	}

	public void setErrorCode(Integer code) {
		errorCode = code;
	}

	/** The time the write of the packet may take. */
	public int getSendTimeout() {
		return timeout;
	}

	/** The time the reply may take once the packet is out, with any delay granted. */
	public int getReadTimeout() {
		// E.g. timeout 60000 and delay 30000 give 90000; the sum is capped at Integer.MAX_VALUE.
		return (int) Math.min(Integer.MAX_VALUE, timeout + delay);
	}

	/** Since when the timeout counts: its making, then the moment it was written out (refresh). */
	public long getStartTime() {
		return startTime;
	}

	public boolean isTimedOut() {
		// Counts from startTime, which refresh moves: written at 5000 with timeout 60000 and no
		// delay, it times out after 65000.
		return System.currentTimeMillis() - startTime > timeout + delay;
	}

	public boolean isDelayed() {
		return delay > 0;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	/** Something was heard for the request. */
	public void touch(long t) {
		lastTouch = t;
	}

	/** The packet was written out at t; the timeout counts from then. */
	public void refresh(long t) {
		// Only startTime moves here; lastTouch is kept by touch.
		startTime = t;
	}

	public void setRefreshed(boolean refreshed) {
		this.refreshed = refreshed;
	}

	// ---- statistics

	public void report(String cmd, int code, String msg) {
		report(cmd, code, 0, msg);
	}

	public void report(String cmd, QmfDownstream downStream, String msg) {
		// A null reply reports code 0 and bizCode 0.
		report(cmd, downStream == null ? 0 : downStream.wnsCode, downStream == null ? 0 : downStream.bizCode, msg);
	}

	private void report(String cmd, int code, int bizCode, String msg) {
		ReportEvent ev = ConnectionManager.getInstance().createEvent();
		ev.setValue(9, Long.valueOf(requestId));
		ev.setValue(10, cmd);
		ev.setValue(11, Integer.valueOf(code));
		// Cost in ms: the receive time (else now) less the send time (else the start). Sent at
		// 1000 with no reply by 1800, it gives 800.
		ev.setValue(12, Long.valueOf((recvTime > 0 ? recvTime : System.currentTimeMillis()) - (sendTime > 0 ? sendTime : startTime)));
		ev.setValue(13, Integer.valueOf(bizCode));
		ev.setValue(14, Integer.valueOf(seqNo));
		ev.setValue(15, serverIP);
		ev.setValue(16, Integer.valueOf(serverPort));
		ev.setValue(17, msg);
		ConnectionManager.getInstance().report(ev);
	}
}
