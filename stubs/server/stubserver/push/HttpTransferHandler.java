package stubserver.push;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the push server (part of the local replacement server): the default transfer
 * handler. The client's WnsSocket and WnsHttpUrlConnection send a raw HTTP request as the business
 * bytes and read the reply's bytes as a full HTTP response, whose status they take from the reply's
 * bizCode. This handler parses the request and answers a response computed from it: 200 with a
 * text body naming the method, path, host, command and the body it got (echoed); 400 when the
 * bytes are not an HTTP request or the body is shorter than its Content-Length; 405 for a method
 * it does not know. HEAD gets the headers only.
 */
public final class HttpTransferHandler implements TransferHandler {
	private static final byte[] END_OF_HEAD = { '\r', '\n', '\r', '\n' };

	@Override
	public Reply handle(Call call) {
		byte[] d = call.data;
		int end = indexOf(d, END_OF_HEAD);
		if (end < 0) {
			return respond(400, "Bad Request", false, "no HTTP head in the " + d.length + " bytes sent for " + call.cmd + "\n");
		}
		String[] lines = new String(d, 0, end, StandardCharsets.ISO_8859_1).split("\r\n");
		String[] start = lines[0].split(" ");
		if (start.length != 3 || !start[2].startsWith("HTTP/")) {
			return respond(400, "Bad Request", false, "bad request line: " + lines[0] + "\n");
		}
		Map<String, String> headers = new LinkedHashMap<>();
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
			}
		}
		byte[] body = Arrays.copyOfRange(d, end + END_OF_HEAD.length, d.length);
		String declared = headers.get("content-length");
		if (declared != null) {
			int n;
			try {
				n = Integer.parseInt(declared);
			} catch (NumberFormatException e) {
				return respond(400, "Bad Request", false, "bad Content-Length: " + declared + "\n");
			}
			if (n > body.length) {
				return respond(400, "Bad Request", false, "body has " + body.length + " of the " + n + " bytes its Content-Length says\n");
			}
			body = Arrays.copyOf(body, n);
		}
		String method = start[0];
		if (!method.matches("GET|POST|PUT|DELETE|HEAD")) {
			return respond(405, "Method Not Allowed", false, "method " + method + " is not served\n");
		}
		StringBuilder text = new StringBuilder();
		text.append("method=").append(method).append('\n');
		text.append("path=").append(start[1]).append('\n');
		text.append("host=").append(headers.containsKey("host") ? headers.get("host") : "").append('\n');
		text.append("cmd=").append(call.cmd).append('\n');
		text.append("headers=").append(headers.size()).append('\n');
		text.append("body-length=").append(body.length).append('\n');
		if (body.length > 0) {
			text.append("body=").append(new String(body, StandardCharsets.UTF_8)).append('\n');
		}
		return respond(200, "OK", method.equals("HEAD"), text.toString());
	}

	private static Reply respond(int status, String reason, boolean headOnly, String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
				+ "Content-Type: text/plain; charset=utf-8\r\n"
				+ "Content-Length: " + body.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(head.getBytes(StandardCharsets.ISO_8859_1));
		if (!headOnly) {
			out.writeBytes(body);
		}
		return new Reply(status, reason, out.toByteArray());
	}

	private static int indexOf(byte[] data, byte[] part) {
		outer:
		for (int i = 0; i + part.length <= data.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
