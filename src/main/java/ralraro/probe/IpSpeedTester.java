/*
 * Probes how well a list of server endpoints can be reached and records each result in a
 * WnsReportTestIpInfo. startTest decides from the in-memory state and the stored time of the last
 * run whether a round may begin, and if so asks PushDispatcher for the endpoint list.
 * startSpeedTest reloads timeouts from config, builds one report per endpoint and hands the list
 * to a SpeedTestTask on TaskExecutor. runIpTest tries a raw binary exchange first, then the same
 * request wrapped in an HTTP POST, then that POST through a proxy; each attempt writes a positive
 * code into port on success or a negative code for the failed stage. setState stores the result in
 * SharedPreferences, which the constructor reads back for isTestDue.
 */
package ralraro.probe;

import LANRITIX.WnsReportTestIpInfo;
import LANRITIX.WnsSpeedLatencyInfo;
import LANRITIX.WnsSpeedTestIpInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ralraro.buffer.ByteUtils;
import ralraro.config.ConfigManager;
import ralraro.config.ConfigSection;
import ralraro.log.Logger;
import ralraro.network.NetworkUtil;
import ralraro.session.PushDispatcher;
import ralraro.shell.TaskExecutor;

import com.tencent.base.Global;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Shared through getInstance; the timeout and size fields are overwritten by every startSpeedTest
 * call, so a run uses the values loaded last.
 */
public class IpSpeedTester {

	String tag = IpSpeedTester.class.getName();
	private static IpSpeedTester instance = null;

	// 从配置项读取的参数(可从服务端下发动态调整)
	private long connectTimeout = 30000; // ms
	private long readTimeout = 20000;	// ms
	private long maxPacketSize = 10 * 1024 * 1024; // bytes
	/**
	 * A raw reply is parsed only after this many bytes arrive; it must cover lengthOffset + 4 and
	 * valueOffset + 4 (18 + 4 = 22 ≤ 26).
	 */
	private int responseHeadSize = 26;
	/**
	 * Offset of the 4-byte total length inside a reply header, read with ByteUtils.bytesToIntAt.
	 */
	private int lengthOffset = 4;
	/**
	 * Offset of the 4-byte error code copied into reportInfo.errorCode.
	 */
	private int valueOffset = 18;
	/**
	 * The read counter rc is shared by the header and body loops and is checked before it is
	 * incremented, so a fifth read call in total fails the test even if it returns data.
	 */
	private int maxReadRetries = 3;
	private int receiveBufferSize = 100 * 1024;
	private int sendBufferSize = 100 * 1024;
	/**
	 * The HTTP path first reads exactly this many bytes to check for an "HTTP" prefix.
	 */
	private int headerLength = 8;

	/**
	 * The HTTP path parses a fixed window of responseSize + headerLength = 224 bytes; the status
	 * line, headers and binary body must all fit in it.
	 */
	private int responseSize = 216;

	/**
	 * Request payload sent unchanged by both the raw and HTTP attempts.
	 */
	static byte[] requestHeader = { 0x77, 0x6e, 0x73, 0x00, 0x00, 0x00, 0x00,
			0x20, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x01, 0x00, 0x02,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };

	/**
	 * Preference file and keys for the last test time in epoch milliseconds and whether that test
	 * succeeded.
	 */
	String prefsName = "speed_test";
	String dateKey = "speed_test_date";
	String resultKey = "speed_test_date_result";

	public final String dateFormat = "yyyy-MM-dd";

	// 只有符合如下条件才进行IP测速
	// 1.距离上次IP测速超过successReportInterval，则进行测速
	// 2.前一次IP测速失败，距离最近一次IP测速超过failReportInterval，则进行测速
	private long successReportInterval = 24 * 60 * 60 * 1000; // 24小时
	/**
	 * These are defaults; isTestDue replaces each with a positive configured value when one
	 * exists.
	 */
	private long failReportInterval = 60 * 60 * 1000; // 1小时

	// 测速所处阶段
	public enum TestStage {
		/**
		 * Set before each socket step, so a generic SocketException or IOException can be mapped
		 * by setStatusFromStage to the step that failed.
		 */
		UNKNOW, CONNECT, WRITE, READ
	}

	// 测速状态
	public enum TestState {
		/**
		 * Outcome of the current round: NotDone before any, InProgress while one runs, Done after
		 * it succeeds or is skipped.
		 */
		NotDone, InProgress, Done
	}

	/**
	 * Non-static inner class, so each instance holds a reference to the tester; host may be null
	 * and port -1 when the system properties are missing.
	 */
	public class ProxyInfo {
		public ProxyInfo(String h, int p) {
			host = h;
			port = p;
		}

		public String host;
		public int port;
	}

	/**
	 * Volatile because startTest reads it under the instance lock while setState writes it without
	 * taking that lock.
	 */
	private volatile TestState state = TestState.NotDone;
	/**
	 * Shown in the mobile remark built by getNetworkInfo; starts at 0.
	 */
	int signalLevel = 0;
	private TelephonyManager telephonyManager = null;
	private PhoneStateListener signalListener = null;
	/**
	 * Below this SDK level the proxy comes from android.net.Proxy, otherwise from the
	 * http.proxyHost/http.proxyPort system properties.
	 */
	private int proxySdkLevel = 11;
	/**
	 * Loaded by the constructor, updated by setState and compared against the intervals in
	 * isTestDue.
	 */
	private long lastTestTime = 0;
	private boolean lastSucceeded = true;

	/**
	 * With no stored preferences lastTestTime is 0 and lastSucceeded true, so the first isTestDue
	 * sees decades elapsed and allows a test.
	 */
	public IpSpeedTester() {
		signalListener = new SignalStrengthListener(this);
		telephonyManager = (TelephonyManager) Global.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(signalListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// 读取SharePreferences中的记录：上一次IP测速的时间以及是否测速成功
		SharedPreferences sp = Global.getContext().getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		lastTestTime = sp.getLong(dateKey, 0);
		lastSucceeded = sp.getBoolean(resultKey, true);
	}

	/**
	 * 读取WNS返回的数据
	 * 
	 * @param is
	 * @param reportInfo
	 *            连接状态及错误码
	 * @return 实际读取的字节数
	 * @throws IOException
	 */
	private int readResponse(InputStream is, WnsReportTestIpInfo reportInfo)
			throws IOException {
		int ret = 0;
		// One buffer receives both the 8-byte prefix probe and the rest of the HTTP reply.
		byte[] recvData = new byte[responseSize + headerLength];
		int be = 0;
		long recvStartTime = System.currentTimeMillis();
		// Reads exactly headerLength bytes; avgDelay is overwritten on every pass, so it ends as
		// the time until the last header read.
		do {
			ret = is.read(recvData, be, headerLength - be);

			be += ret;

			reportInfo.latency.avgDelay = System.currentTimeMillis()
					- recvStartTime;
			if (ret < 0) {
				Logger.warn(tag, "handleRead read package length = " + ret);

				reportInfo.port = -1002;
				break;
			}
		} while (be < headerLength);

		// A return of 0 means failure; sendHttpPacket treats any value ≤ 0 that way, with the
		// reason already in reportInfo.port.
		if (ret <= 0)
			return 0;

		if (isHttpResponse(recvData)) {
			// HTTP response
			do {

				// Keeps filling the 224-byte buffer from offset be and stops once at least
				// responseSize (216) bytes are in, so a shorter reply ends only when the stream
				// closes or the read times out.
				ret = is.read(recvData, be, responseSize + headerLength - be);

				be += ret;

				if (ret < 0) {
					Logger.warn(tag, "handleRead read package length = " + ret);

					reportInfo.port = -1002;
					break;
				}
			} while (be < responseSize);

			if (ret <= 0)
				return 0;

			// find content-length info
			byte[] formByte = new byte["Content-Length:".length()];
			// findSequence matches the header name case-insensitively and returns the index just
			// past the colon.
			copyBytes(formByte, 0, "Content-Length:".getBytes(), 0,
					"Content-Length:".length());
			int start = findSequence(recvData, formByte);
			if (start < 0) {
				reportInfo.port = -1005;
				Logger.info(
						tag,
						"HTTP CONTENT : "
								+ ByteUtils.bytesToLatin1String(recvData,
										(recvData.length > 512 ? 512
												: recvData.length)));
				return 0;
			}

			// parse content-length info
			int contentLength = parseDecimal(recvData, start);

			// find real rsp data start point
			formByte = new byte[] { 0x77, 0x6e, 0x73, 0x00 }; // "wns" guide
			// findSequence returns the index just after the 4-byte marker, so subtracting
			// lengthOffset (4) moves back to the marker; when it is not found, -1 - 4 = -5 takes
			// the -1005 branch.
			start = findSequence(recvData, formByte);

			start = start - lengthOffset;
			if (start > -1 && ((responseSize + headerLength) >= start)) {
				// The length field sits right after the marker and must equal Content-Length, so
				// the binary reply's length counts the whole HTTP body; a field of 0 or over
				// maxPacketSize reads as 0 and mismatches.
				int realLength = readBodyLength(recvData, start);
				if (contentLength != realLength) {
					reportInfo.port = -1005;
					return 0;
				}

				// The error code is copied only when its 4 bytes lie inside the buffer.
				if (recvData.length >= start
						+ valueOffset
						+ 4)
					reportInfo.errorCode = ByteUtils.bytesToIntAt(recvData,
							start + valueOffset);
				// minDelay is the time from the first read to a fully checked reply; the byte
				// count returned is positive on this path.
				reportInfo.latency.minDelay = System.currentTimeMillis()
						- recvStartTime;
				return be;
			} else {
				reportInfo.port = -1005;
				return 0;
			}
		} else {
			// not http response
			Logger.warn(tag, "no http header");
			reportInfo.port = -1004;
			return 0;
		}
	}

	/**
	 * Case-insensitive search that returns the index after the first match, or -1 if there is
	 * none. loop1 is the last byte of the candidate window: a 4-byte pattern at offset 10 matches
	 * when loop1 is 13 and returns 14.
	 */
	private int findSequence(byte[] finded, byte[] formByte) {
		int ret = -1;
		Logger.debug(tag, "findFormByte recvData");
		for (int loop1 = formByte.length - 1; loop1 < finded.length; loop1++) {
			int length = formByte.length;
			boolean tmpR = true;
			for (int loop2 = 0; loop2 < length; loop2++) {
				if (!bytesMatchIgnoreCase(finded[loop1 - length + loop2 + 1],
						formByte[loop2])) {
					tmpR = false;
				}
			}
			if (tmpR) {
				ret = loop1 + 1;
				break;
			}
		}
		return ret;
	}

	/**
	 * Synchronized lazy creation; the first call runs the constructor, which registers the signal
	 * listener and reads the preferences.
	 */
	public static synchronized IpSpeedTester getInstance() {
		if (instance == null) {
			instance = new IpSpeedTester();
		}
		return instance;
	}

	/**
	 * Without a proxy, Host is the bare target IP; with one, Host names the proxy and
	 * x-online-host carries target ip:port. The returned buffer is flipped, and its backing array
	 * holds exactly the header plus the payload, which sendHttpPacket writes whole.
	 */
	private ByteBuffer buildHttpPacket(byte[] data, String mServerIP,
			int mServerPort, ProxyInfo proxyInfo) {
		Logger.debug(tag, "httpPack address = " + mServerIP);
		StringBuilder header = new StringBuilder();
		header.append("POST /upload HTTP/1.1\r\n");
		header.append("User-Agent: Mozilla/4.0\r\n");
		header.append("Connection:keep-alive\r\n");
		header.append("Host:");
		if (null != proxyInfo) {
			header.append(proxyInfo.host);
			header.append("\r\n");
			header.append("x-online-host:");
			header.append(mServerIP);
			header.append(":");
			header.append(mServerPort);
		} else {
			header.append(mServerIP);
		}

		header.append("\r\n");
		header.append("Content-Length:");
		header.append(data.length);
		header.append("\r\n\r\n");

		byte[] headBytes = header.toString().getBytes();

		ByteBuffer buff = ByteBuffer.allocate(headBytes.length + data.length);
		buff.put(headBytes);
		buff.put(data);
		buff.flip();
		return buff;
	}

	/**
	 * Each later attempt overwrites port and the latency fields, so the report ends with the last
	 * attempt's values. Off WAP, getProxy returns null and the third attempt is a second direct
	 * HTTP try.
	 */
	void runIpTest(WnsReportTestIpInfo reportLink) {
		if (null == reportLink)
			return;
		/*
		 * 1. 纯wns方式测速 2. 如果wns方式都失败了,尝试走web方式 3. 如果直接连接IP失败,尝试通过代理
		 */
		if (!sendRawPacket(reportLink, getRequestHeader())) {
			if (!sendHttpPacket(reportLink, getRequestHeader(), null)) {
				sendHttpPacket(reportLink, getRequestHeader(), getProxy());
			}
		}
	}

	/**
	 * Maps the failing step to a code: -1003 connect, -1001 write, -1002 read, and 0 for a failure
	 * before connecting began.
	 */
	private void setStatusFromStage(WnsReportTestIpInfo reportLink,
			TestStage stage) {
		switch (stage) {
		case CONNECT:
			reportLink.port = -1003;
			break;
		case WRITE:
			reportLink.port = -1001;
			break;
		case READ:
			reportLink.port = -1002;
			break;

		default:
			reportLink.port = 0;
			break;
		}
	}

	/**
	 * Copies element by element without bounds checks; the caller must size dest for copyLength
	 * bytes.
	 */
	private void copyBytes(byte[] dest, int destPos, byte[] src, int srcPos,
			int copyLength) {
		for (int loop = 0; loop < copyLength; loop++) {
			dest[destPos] = src[srcPos + loop];
			destPos++;
		}
	}

	/**
	 * 发送纯WNS测速请求
	 * 
	 * @param reportLink
	 *            被测IP信息对象
	 * @return 是否测速成功
	 */
	private boolean sendRawPacket(WnsReportTestIpInfo reportLink,
			byte[] sendData) {
		boolean ret = false;
		String mServerIP;
		// The socket exists before the null check, so the early return must close it.
		Socket socket = new Socket();
		if (sendData == null) {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ex) {
				Logger.info(tag, "close socket fail", ex);
			}
			return ret;
		}

		TestStage reqStage = TestStage.UNKNOW;
		try {
			// 如果IP为0.0.0.0，用域名
			mServerIP = ByteUtils.bytesToUnsignedString(ByteUtils
					.intToBytes(reportLink.ip));
			Logger.info(tag, "speed test IP = " + mServerIP + " Domain = "
					 + reportLink.domain + " port = " + reportLink.protocol);

			long t1 = System.currentTimeMillis();

			InetSocketAddress address = null;
			if (reportLink.ip != 0) {
				if (isIpAddress(mServerIP)) {
					address = new InetSocketAddress(
							InetAddress.getByAddress(ByteUtils
									.intToBytes(reportLink.ip)),
							reportLink.protocol);
				} else {
					// ip无效,退出
				    return ret;
				}
			} else {
				address = new InetSocketAddress(
						InetAddress.getByName( reportLink.domain), reportLink.protocol);
			}
			reqStage = TestStage.CONNECT;
			socket.connect(address, (int) connectTimeout);
			// sendTime holds the connect duration and recvTime, set below, holds the
			// write-and-flush duration.
			reportLink.latency.sendTime = (System.currentTimeMillis() - t1);

			long recvStartTime;

			socket.setSoTimeout((int) readTimeout);
			OutputStream os = socket.getOutputStream();

			reqStage = TestStage.WRITE;
			t1 = System.currentTimeMillis();
			os.write(sendData);
			os.flush();
			reportLink.latency.recvTime = (System.currentTimeMillis() - t1);

			byte[] header = new byte[responseHeadSize];
			int be = 0;
			int rc = 0;
			InputStream is = socket.getInputStream();

			recvStartTime = System.currentTimeMillis();
			do {
				reqStage = TestStage.READ;
				int rl = is.read(header, be, responseHeadSize - be);

				reportLink.latency.avgDelay = System.currentTimeMillis()
						- recvStartTime;
				if (rl < 0 || rc > maxReadRetries) {
					Logger.error(tag, "handleRead read package length = " + rl);
					reportLink.port = -1002;
					return ret;
				}
				rc++;
				be += rl;
			} while (be < responseHeadSize);

			// An HTTP reply on the raw path counts as a read failure (-1002), which makes
			// runIpTest move on to the HTTP attempt.
			if (isHttpResponse(header)) {
				reportLink.port = -1002;
				return ret;
			}

			if (!isWnsHeader(header)) {
				reportLink.port = -1002;
				return ret;
			}

			// The length covers the whole packet, header included, so it must lie between the 26
			// bytes already read and maxPacketSize; for 100, the header is copied and the
			// remaining 74 bytes are read into the same array.
			int length = ByteUtils.bytesToIntAt(header, lengthOffset);
			if (length < be || length > maxPacketSize) {
				reportLink.port = -1005;
				return ret;
			}
			reportLink.errorCode = ByteUtils.bytesToIntAt(header, valueOffset);
			byte[] rdata = new byte[length];
			System.arraycopy(header, 0, rdata, 0, be);

			do {
				int rl = is.read(rdata, be, length - be);
				if (rl < 0 || rc > maxReadRetries) {
					Logger.error(tag, "handleRead read package length = " + rl);
					reportLink.port = -1002;
					return ret;
				}
				rc++;
				be += rl;
			} while (be < length);
			reportLink.latency.minDelay = System.currentTimeMillis()
					- recvStartTime;
			// Code 1 marks success over the raw protocol; the socket is nulled so finally does not
			// close it twice.
			reportLink.port = 1; // wns
			socket.close();
			socket = null;

			// 测速过程成功完成，返回true
			ret = true;
		} catch (UnknownHostException e) {
			reportLink.port = -1007;
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (SocketTimeoutException e) {
			reportLink.port = -1003;
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (SocketException e) {
			setStatusFromStage(reportLink, reqStage);
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (IOException e) {
			setStatusFromStage(reportLink, reqStage);
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (Exception e) {
			reportLink.port = 0;
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (OutOfMemoryError e) {
			reportLink.port = -1002;
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ex) {
				Logger.info(tag, "close socket fail", ex);
			}
		}
		return ret;
	}

	/**
	 * 发送HTTP测速请求
	 * 
	 * @param reportLink
	 *            被测IP信息对象
	 * @return 是否测速成功
	 */
	private boolean sendHttpPacket(WnsReportTestIpInfo reportLink,
			byte[] sendData, ProxyInfo proxyInfo) {
		String mServerIP = null;
		String targetIP = null;
		boolean ret = false;
		Socket socket = null;
		TestStage reqStage = TestStage.UNKNOW;
		try {
			socket = new Socket();

			long t1 = System.currentTimeMillis();
			// Through a proxy, the target is still resolved, but only to fill x-online-host; the
			// socket connects to the proxy host and port.
			if (null != proxyInfo) {
				Logger.info(tag,
						"SendData open socket(HTTP) : mProxyIP = " + proxyInfo.host
								+ " Domain = " + reportLink.domain
								+ " mProxyPort =" + proxyInfo.port);

				if (reportLink.ip != 0)
					targetIP = InetAddress.getByAddress(
							ByteUtils.intToBytes(reportLink.ip))
							.getHostAddress();
				else
					targetIP = InetAddress.getByName(reportLink.domain)
							.getHostAddress();

				reqStage = TestStage.CONNECT;
				socket.connect(new InetSocketAddress(InetAddress.getByName(proxyInfo.host), proxyInfo.port), (int) connectTimeout);
			} else {
				// The direct path follows the same ip/domain rules as sendRawPacket, including
				// returning false with port unchanged for an invalid address.
				mServerIP = ByteUtils.bytesToUnsignedString(ByteUtils
						.intToBytes(reportLink.ip));
				Logger.info(tag, "SendData open socket(HTTP) : mServerIP = "
						+ mServerIP + " Domain = " + reportLink.domain
						+ " mServerPort =" + reportLink.protocol);

				InetAddress address = null;
				if (0 != reportLink.ip) {
					if (isIpAddress(mServerIP)) {
						address = InetAddress.getByAddress(ByteUtils
								.intToBytes(reportLink.ip));
						targetIP = address.getHostAddress();
					} else {
						return ret;
					}
				} else {
					address = InetAddress.getByName(reportLink.domain);
					targetIP = address.getHostAddress();
				}
				reqStage = TestStage.CONNECT;
				socket.connect(new InetSocketAddress(address, reportLink.protocol), (int) connectTimeout);
			}
			reportLink.latency.sendTime = (System.currentTimeMillis() - t1);

			// Timeout and buffer sizes are applied after connect, so connectTimeout alone bounds
			// the connect step.
			socket.setSoTimeout((int) readTimeout);
			socket.setSendBufferSize(sendBufferSize);
			socket.setReceiveBufferSize(receiveBufferSize);
			OutputStream os = socket.getOutputStream();
			InputStream is = socket.getInputStream();

			ByteBuffer data = buildHttpPacket(sendData, targetIP,
					reportLink.protocol, proxyInfo);
			byte[] array = data.array();

			reqStage = TestStage.WRITE;
			t1 = System.currentTimeMillis();
			os.write(array, 0, array.length);
			os.flush();
			reportLink.latency.recvTime = (System.currentTimeMillis() - t1);

			reqStage = TestStage.READ;
			// On failure readResponse has already written the reason code into port.
			if (readResponse(is, reportLink) <= 0) {
				return ret;
			}

			socket.close();
			socket = null;
			Logger.info(tag, "SendData close socket (HTTP)");

			// Code 2 marks HTTP success, whether the connection was direct or through the proxy.
			reportLink.port = 2; // HTTP协议
			// 测速过程成功完成
			ret = true;
		} catch (UnknownHostException e) {
			reportLink.port = -1007;
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (SocketTimeoutException e) {
			reportLink.port = -1003;
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (SocketException e) {
			setStatusFromStage(reportLink, reqStage);
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (IOException e) {
			setStatusFromStage(reportLink, reqStage);
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (Exception e) {
			reportLink.port = 0;
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} catch (OutOfMemoryError e) {
			reportLink.port = -1002;
			Logger.info(tag, "IP:"
					+ ByteUtils.bytesToUnsignedString(ByteUtils
							.intToBytes(reportLink.ip)) + " port = "
					+ reportLink.protocol, e);
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ex) {
				Logger.info(tag, "close socket fail", ex);
			}
		}
		return ret;
	}

	private byte[] getRequestHeader() {
		return requestHeader;
	}

	// 获取代理信息
	private ProxyInfo getProxy() {
		// A proxy is returned only on WAP networks; otherwise the caller gets null and connects
		// directly.
		if (NetworkUtil.isWap())
			return new ProxyInfo(getProxyHost(), getProxyPort());
		else
			return null;
	}

	/**
	 * Collects bytes from index up to the first CR (13), dropping spaces (32). Non-digits throw
	 * NumberFormatException; with no CR before the array ends, an index exception is thrown.
	 */
	public int parseDecimal(byte data[], int index) {
		StringBuilder builder = new StringBuilder();
		int loop = 0;
		while (13 != data[index + loop]) {
			if (32 != data[index + loop]) {
				builder.append((char) data[index + loop]);
			}
			loop++;
		}
		return Integer.valueOf(builder.toString());
	}

	/**
	 * 开启测速流程
	 * 
	 */
	synchronized public void startTest(long sessionId, byte trigger) {
		// 强制上次测速完成之后才开始下一次
		if (state == TestState.InProgress) {
			Logger.info(tag, "ip list is testing");
		} else if (!isTestDue()) { // 到了测速时间才进行测速
			state = TestState.Done; // 直接标记为完成
			Logger.info(tag, "ip test no time expired");
		} else {
			state = TestState.InProgress;
			PushDispatcher.getInstance()
					.requestTestIpList(sessionId, trigger);
		}
	}

	/**
	 * 开启测速流程
	 */
	synchronized public void startSpeedTest(long sessionId, byte trigger, ArrayList ipList) {
		// 配置管理从配置项读取参数
		ConfigSection section = ConfigManager.getInstance().getConfig();
		if (section != null) {
			// 测速超时
			connectTimeout = section.getLong("TestSpeedConnTime", 30 * 1000L);
			connectTimeout = connectTimeout > 0 ? connectTimeout : 30 * 1000;

			readTimeout = section.getLong("TestSpeedReqTimeOut", 20 * 1000L);
			readTimeout = readTimeout > 0 ? readTimeout : 20 * 1000;

			maxPacketSize = section.getLong("MaxPacketSize", 2 * 1024 * 1024L);
			maxPacketSize = maxPacketSize > 0 ? maxPacketSize : 2 * 1024 * 1024;
		}

		ArrayList<WnsReportTestIpInfo> reportIpList = new ArrayList<WnsReportTestIpInfo>();
		try {
			// A non-WnsSpeedTestIpInfo element throws ClassCastException and stops the loop, but
			// the reports built before it are still tested.
			for (Object ipInfo : ipList) {
				WnsReportTestIpInfo reportIp = new WnsReportTestIpInfo();
				reportIp.port = 0;

				reportIp.status = trigger;

				reportIp.domain = ((WnsSpeedTestIpInfo) ipInfo).domain;
				reportIp.ip = ((WnsSpeedTestIpInfo) ipInfo).ip;
				reportIp.protocol = ((WnsSpeedTestIpInfo) ipInfo).port;

				// The network remark is captured once per entry at build time, not when that entry
				// is probed.
				reportIp.remark = getNetworkInfo();
				reportIp.latency = new WnsSpeedLatencyInfo(0, 0, 0, 0);
				reportIpList.add(reportIp);
			}
		} catch (Exception e) {
			Logger.info(tag, "init WnsReportTestIpInfo fail", e);
		}

		// Clears the caller's list after copying, so it arrives empty in the caller once the task
		// is queued.
		ipList.clear();

		// 被测IP列表生成好后，异步开始逐个测速
		TaskExecutor.getInstance().execute(
				new SpeedTestTask(this, reportIpList, sessionId));
	}

	/**
	 * Done stores the time and a success flag in preferences; any other state records a failure in
	 * memory only, so after a restart the stored success time still applies.
	 */
	public void setState(TestState state) {
		if (state == TestState.Done) {			
			SharedPreferences sp = Global.getContext().getSharedPreferences(
					prefsName, Context.MODE_PRIVATE);			
			SharedPreferences.Editor editor = sp.edit();
			lastSucceeded = true;
			lastTestTime = System.currentTimeMillis();
			editor.putLong(dateKey, lastTestTime);
			editor.putBoolean(resultKey, lastSucceeded);
			editor.commit();

			this.state = TestState.Done;
			Logger.info(tag, "IP test success");
		} else {
			this.state = state;			
			lastSucceeded = false;
			lastTestTime = System.currentTimeMillis();
			Logger.info(tag, "IP test fail");
		}
	}

	// 不区分字符串的大小写
	boolean bytesMatchIgnoreCase(byte a, byte b) {
		if (a == b) {
			return true;
		} else {
			if (Character.isLetter((char) a) && Character.isLetter((char) b)
					&& java.lang.Math.abs(a - b) == 32) {
				return true;
			} else {
				return false;
			}
		}
	}

	// 判断是否是IP地址
	public boolean isIpAddress(String str) {
		String num = "(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
		return str.matches("(" + num + "\\.){3}" + num);
	}

	// 返回是否是http回应
	boolean isHttpResponse(byte[] header) {
		// The first four bytes are decoded with the default charset and uppercased, so "http" also
		// counts.
		String check = new String(header).substring(0, 4).toUpperCase();
		return header != null &&
				check.charAt(0) == 'H' &&
				check.charAt(1) == 'T' &&
				check.charAt(2) == 'T' &&
				check.charAt(3) == 'P';
	}

	// 返回是否是wns回应
	boolean isWnsHeader(byte[] header) {
		// Uppercasing makes "wns" pass too; the fourth character must be NUL.
		String check = new String(header).substring(0, 4).toUpperCase();
		return header != null &&
				check.charAt(0) == 'W' &&
				check.charAt(1) == 'N' &&
				check.charAt(2) == 'S' &&
				check.charAt(3) == 0;
	}

	/**
	 * Returns 0 when the buffer is under 224 bytes or the length is 0 or exceeds maxPacketSize; a
	 * genuine Content-Length of 0 would therefore also match.
	 */
	public int readBodyLength(byte[] recvData, int start) {
		int ret = 0;
		Logger.debug(tag, "readHead recvData");
		if (recvData.length >= headerLength + responseSize) {
			int length = ByteUtils.bytesToIntAt(recvData, lengthOffset + start);
			if (0 != length && length <= maxPacketSize) {
				ret = length;
			}
		}
		return ret;
	}

	public String getProxyHost() {
		String host = "";
		// On newer SDKs this is null when the http.proxyHost property is unset.
		if (Build.VERSION.SDK_INT < proxySdkLevel)
			host = Proxy.getDefaultHost();
		else
			host = System.getProperty("http.proxyHost");

		return host;
	}

	public int getProxyPort() {
		int port;
		if (Build.VERSION.SDK_INT < proxySdkLevel)
			port = Proxy.getDefaultPort();
		else {
			String portStr = System.getProperty("http.proxyPort");
			try {
				// An unset property gives parseInt(null), which throws NumberFormatException and
				// yields -1.
				port = Integer.parseInt(portStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				port = -1;
			}
		}
		return port;
	}

	/**
	 * 是否到达了测速周期，分2个维度：
	 * - 上次测速成功
	 *   -> 距离上次测速是否超过了 successReportInterval：是（进行IP测速），否（退出）
	 * - 上次测速失败
	 *   -> 距离上次测速是否超过了 failReportInterval：是（进行IP测速），否（退出）
	 * 时间间隔来自于配置项
	 * @return
	 */
	boolean isTestDue() {
		// 默认配置项的测速间隔
		long successInterval = successReportInterval;
		// Configured values that are not positive keep the default intervals.
		long failInterval = failReportInterval;

		ConfigSection section = ConfigManager.getInstance().getConfig();
		if (section != null) {
			// 配置下发的ip测速时间间隔
			successInterval = section.getLong(
					"TraceSucReportInterval");
			successInterval = successInterval > 0 ? successInterval
					: successReportInterval;

			failInterval = section.getLong("TraceFailReportInterval");
			failInterval = failInterval > 0 ? failInterval
					: failReportInterval;
		}

		boolean flag = false;

		// Math.abs makes a clock set backwards also count as elapsed time. After a success 2 h ago
		// with 24 h and 1 h intervals, no test runs; after a failure 2 h ago, one does.
		if (Math.abs(System.currentTimeMillis() - lastTestTime) > successInterval) {
			flag = true;
			Logger.info(tag, "IP test [time expired]");
		} else {
			Logger.info(tag, "IP test [NO expired]");
			// 上次测速失败时按失败间隔判断
			if (!lastSucceeded
					&& (Math.abs(System.currentTimeMillis() - lastTestTime) > failInterval)) {
				flag = true;
			}
		}

		return flag;
	}

	String getNetworkInfo() {
		// Off Wi-Fi the remark carries the mobile signal level held in signalLevel.
		return NetworkUtil.isWifi() ? getWifiInfo() : "[ MOBILE SIGNAL = " + signalLevel + "]";
	}

	/**
	 * Produces "[level, ssid, speed Mbps]" with level bucketed into 0–4, or "[-]" when no
	 * WifiManager or connection info is available.
	 */
	public String getWifiInfo() {
		String remark = "[-]";
		WifiManager wifiMgr = (WifiManager) Global.getContext().getSystemService(
				Context.WIFI_SERVICE);
		if (wifiMgr == null) return remark;
		WifiInfo info = wifiMgr.getConnectionInfo();

		if (info == null) {
			return remark;
		}

		String ssid = info.getSSID();
		String level = String.valueOf(WifiManager.calculateSignalLevel(
				info.getRssi(), 5));
		String speed = String.valueOf(info.getLinkSpeed()) + " Mbps";

		StringBuffer buffer = new StringBuffer();
		buffer.append('[').append(level).append(", ").append(ssid).append(", ")
				.append(speed).append(']');

		return buffer.toString();
	}
}
