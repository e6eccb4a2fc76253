/*
 * Presents a socket to an HTTP client, but the request and response travel through WnsService
 * rather than through the socket's own connection. RequestOutputStream buffers the bytes the
 * client writes and, on each flush, parses just enough to find the end of the headers, the
 * Content-Length and the command header. Once the request is complete, it sends the whole buffer
 * through WnsService.sendRequest. RequestCallback later hands the result to ResponseInputStream,
 * which blocks readers until that result or a timeout arrives. Both streams share reqCmd and the
 * timeout held by the enclosing socket. The client must write and flush the full request before
 * reading.
 */
package ralraro.transport;

import android.text.TextUtils;

import ralraro.http.IpHostMapping;
import ralraro.log.Logger;

import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.client.log.WnsClientLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;

public class WnsSocket extends Socket {
	ResponseInputStream responseStream = new ResponseInputStream();

	private RequestOutputStream requestStream = new RequestOutputStream();

	private WnsService wnsService;
	/**
	 * Command name taken from the wns-http-reqcmd header; it stays empty when the request has
	 * none.
	 */
	String reqCmd = "";
	private long timeout;

	private Object lock = new Object();

	public WnsSocket(WnsService wnsService) {
		super();
		this.wnsService = wnsService;
	}

	// builds an empty 503 response that carries the wns error code
	public String buildErrorResponse(int wnsCode) {
		// Example: code 601 gives the 503 status line, a wns-http-result: 601 header, Connection:
		// Close and Content-Length: 0, followed by the blank line that ends the headers.
		StringBuilder resLine = new StringBuilder(512);

		int statusCode = 503; // Service Unavailable
		String httpVersion = "HTTP/1.1";

		resLine.append(httpVersion).append(" ").append(statusCode)
				.append(" Service Unavailable").append(" ").append("\r\n");

		StringBuilder header = resLine;

		header.append("wns-http-result: " + wnsCode + "\r\n")
				.append("Connection: Close\r\n").append("Content-Length: 0\r\n");
		header.append("\r\n");
		return header.toString();
	}

	public class RequestOutputStream extends OutputStream {

		private ByteArrayBuffer buffer = new ByteArrayBuffer(1024);

		/**
		 * Offset just past the blank line that ends the headers; 0 means not found yet, and a
		 * positive value stops all further parsing.
		 */
		private int headerEnd = 0;
		private int contentLength = 0;

		/**
		 * Index of the last byte already consumed as a header line; -1 before the first line.
		 */
		private int parsePos = -1;

		WnsSocket socket() {
			return WnsSocket.this;
		}

		@Override
		public void write(int oneByte) {
			buffer.append(oneByte);
		}

		/**
		 * flush parseBuf
		 */
		@Override
		public void flush() {
			Logger.debug("WnsSocket", "flush! do parseBuf now.");
			// Each flush parses again, and once the request is sent headerEnd stays positive, so
			// later flushes do nothing.
			parseBuffer();
		}

		/**
		 * close buff parseBuf
		 */
		@Override
		public void close() throws IOException {
			super.close();
			// A request already sent by an earlier flush is not sent again; a buffer that never
			// held the blank line ending the headers makes close throw.
			this.flush();

			if (headerEnd <= 0) {
				throw new IllegalArgumentException("there is no http head?");
			}
		}

		private String readLine() {
			String line = null;

			if (headerEnd <= 0) {
				byte[] b = buffer.buffer();
				int pos = parsePos + 1;

				// Scans forward for a CRLF pair; if none is found pos ends at the buffer length
				// and no line is returned, so an incomplete line waits for a later flush.
				while (true) {
					if (pos < 0 || pos >= buffer.length()) {
						break;
					}
					if (!(b[pos] == '\n' && pos - 1 >= 0 && b[pos - 1] == '\r')) {
						pos++;
					} else {
						break;
					}
				}

				if (pos > parsePos + 1 && pos < buffer.length()) {
					// The line spans parsePos+1 through pos inclusive, so it keeps its trailing
					// CRLF.
					line = new String(b, parsePos + 1, pos - parsePos);
				}

				String rewriteHdr = rewriteHostHeader(line);
				if (!TextUtils.isEmpty(rewriteHdr)) {
					// The buffer was rebuilt with the new Host line, so parsePos advances by that
					// line's length rather than jumping to the old pos.
					parsePos += rewriteHdr.length();
					line = rewriteHdr;
				} else if (line != null) {
					parsePos = pos;
				}

				// Only the bare CRLF line marks the end of the headers.
				if ("\r\n".equals(line)) {
					headerEnd = parsePos + 1;
				}
			}
			return line;
		}

		/*
		 * 重定向http用ip地址的host头域到真正地址
		 */
		private String rewriteHostHeader(String hostline) {
			String rtn = null;
			if (!TextUtils.isEmpty(hostline)) {
				String hdrPrefix = "Host:";
				if (hostline.startsWith(hdrPrefix)) {
					String ip = hostline.substring(hdrPrefix.length()).trim();
					if (TextUtils.isEmpty(ip)) {
						WnsClientLog.e("WnsSocket",
								"get ip address from host header is empty.");
					}
					// The value looked up for this IP replaces it; an empty result leaves the
					// buffer untouched and makes the method return null.
					String host = IpHostMapping.removeMapping(ip);
					if (TextUtils.isEmpty(host)) {
						WnsClientLog
								.e("WnsSocket",
										"ip address ["
												+ ip
												+ "] corresponding host is empty.hostline="
												+ hostline);
					} else {
						StringBuffer buf = new StringBuffer();
						buf.append(hdrPrefix).append(' ').append(host)
								.append('\r').append('\n');
						String newserHostHeader = buf.toString();
						rtn = newserHostHeader;

						// Rebuilds the buffer as the bytes before the old line, then the new Host
						// line, then everything after the old line, which still includes its CRLF.
						byte[] oldHttpData = buffer.buffer();
						ByteArrayBuffer newHttpData = new ByteArrayBuffer(1024);
						newHttpData.append(oldHttpData, 0, parsePos + 1);
						newHttpData.append(newserHostHeader.getBytes(), 0,
								newserHostHeader.length());
						newHttpData.append(oldHttpData, (parsePos + 1)
								+ hostline.length(), buffer.length()
								- ((parsePos + 1) + hostline.length()));

						buffer = newHttpData;
					}

				}
			}
			return rtn;
		}

		private String extractValue(String line, String key) {
			int idx = line.indexOf(key);
			// Assumes key occurs in line; parseBuffer calls this only after a matching startsWith
			// check.
			int proIdx = idx + key.length();
			String value = line.substring(proIdx).trim();
			return value;
		}

		private void parseBuffer() {
			if (headerEnd <= 0) {
				String line = readLine();
				// The header-ending CRLF line is not empty, so it is processed after being trimmed
				// to nothing, and the next readLine returns null because headerEnd is now set.
				while (!TextUtils.isEmpty(line)) {
					line = line.trim();
					if (line.startsWith("Transfer-Encoding:")) {
						throw new IllegalArgumentException(
								"wns sdk not support Transfer-Encoding  now");
					}
					if (line.startsWith("Expect:")) {
						throw new IllegalArgumentException(
								"wns sdk not support Expect  now");
					}
					if (line.startsWith("Content-Length:")) {
						try {
							contentLength = Integer.valueOf(extractValue(line,
									"Content-Length:"));
						} catch (Exception e) {
							// A malformed value is only printed, and contentLength stays 0, so the
							// request is sent without waiting for a body.
							e.printStackTrace();
						}
					} else if (line.startsWith("wns-http-reqcmd:")) {
						reqCmd = extractValue(line, "wns-http-reqcmd:");
					}
					line = readLine();
				}

				if (headerEnd > 0) {
					if (contentLength > 0) {
						byte[] bs = buffer.toByteArray();
						// Example: headerEnd 100, 150 buffered bytes and Content-Length 50 give
						// bodyLen 50, so the request is sent; with 120 bytes bodyLen is 20, and
						// the next flush parses again from the start.
						int bodyLen = bs.length - headerEnd;
						Logger.debug("WnsSocket", "content length="
								+ contentLength + ",body len=" + bodyLen);
						if (bodyLen >= contentLength) {
							Logger.verbose("WnsSocket",
									"finish http req data,send request now.");
							sendRequest();
						} else {
							Logger.debug("WnsSocket",
									"not finish http req data,retry later.");
							headerEnd = 0;
							contentLength = 0;
							parsePos = -1;
						}
					} else {
						sendRequest();
					}
				}
			}
		}

		private void sendRequest() {
			// The whole buffer, headers included, becomes the request payload.
			byte[] content = buffer.toByteArray();
			String shortContent = content == null ? "" : new String(content, 0,
					content.length > 200 ? 200 : content.length);
			if (content != null) {
				WnsClientLog.i("WnsSocket",
						"***   WNS_HTTP Request Begin: cmd=" + reqCmd
								+ ",content len=" + content.length
								+ ",content=" + shortContent + ".");
			} else {
				WnsClientLog.i("WnsSocket",
						"***   WNS_HTTP Request Begin: cmd=" + reqCmd
								+ ",content len=" + 0 + "");
			}

			// A new RequestCallback for each send routes the result back to this socket's
			// responseStream.
			wnsService
					.sendRequest(reqCmd, sentTimeout(),
							content, new RequestCallback(this));
		}
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/** The timeout the request is sent with: 60 s when none is set. */
	private int sentTimeout() {
		// Example: with no timeout set this is 60000 ms, so a reader waits up to 90000 ms.
		return timeout == 0 ? 60000 : (int) timeout;
	}

	@Override
	public InputStream getInputStream() {
		return responseStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return requestStream;
	}

	public class ResponseInputStream extends InputStream {
		private byte[] data = null;
		private int readPos = 0;
		/**
		 * Counted down once by setData; read waits on it only while no data has arrived.
		 */
		private CountDownLatch dataReady = new CountDownLatch(1);

		public void setData(byte[] data) {
			this.data = data;
			dataReady.countDown();
		}

		@Override
		public int read() {
			if (data == null) {
				try {
					// Waits 30 s longer than the request timeout so the service timeout normally
					// fires first.
					dataReady.await(sentTimeout() + 30000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (data == null) {
						// On timeout or interruption the reader gets a synthetic 528 error
						// response instead of waiting further.
						data = buildErrorResponse(528).getBytes();
					}
				}
			}

			// Bytes are returned as 0 to 255, and -1 marks the end of the data.
			return (readPos >= data.length) ? -1
					: (((int) data[readPos++]) & 0xff);
		}
	}
}
