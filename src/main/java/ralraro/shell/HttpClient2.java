package ralraro.shell;

import ralraro.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 简单的HTTP客户端 for the log upload: one request, direct or through a proxy, that counts as sent
 * when the server answers 200.
 */
public class HttpClient2 {

	private static final String TAG = "HttpClient2";

	/** A proxy to go through; DEFAULT is the system's proxy. */
	public abstract static class ProxyConfig {
		public static final ProxyConfig DEFAULT = new DefaultProxyInfo();

		public abstract String getHost();

		public abstract int getPort();
	}

	/** What a sender learnt about the proxy: not tried yet, works direct, needs the proxy. */
	public enum ProxyMode {
		NeverTry, Direct, ViaProxy
	}

	/** One request, as buildRequest assembles it. */
	public static class Request {
		final String url;
		final String method;
		final byte[] body;
		final boolean keepAlive;
		final ProxyConfig proxy;
		final int connectTimeout;
		final int readTimeout;
		final String host;

		Request(String url, String method, byte[] body, boolean keepAlive, ProxyConfig proxy,
				int connectTimeout, int readTimeout, String host) {
			this.url = url;
			this.method = method;
			this.body = body;
			this.keepAlive = keepAlive;
			this.proxy = proxy;
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
			this.host = host;
		}
	}

	/**
	 * host, when not null, is sent as the Host header (for a URL naming an address); a proxy
	 * without a host means direct.
	 */
	public static Request buildRequest(String url, String method, byte[] body, boolean keepAlive,
			ProxyConfig proxy, int connectTimeout, int readTimeout, String host) {
		// A null method means POST.
		return new Request(url, method == null ? "POST" : method, body, keepAlive, proxy,
				connectTimeout, readTimeout, host);
	}

	/** True when the server answered 200; any failure is logged and gives false. */
	public static boolean send(Request request) {
		if (request == null || request.url == null) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			URL u = new URL(request.url);
			String proxyHost = request.proxy == null ? null : request.proxy.getHost();
			// No proxy, or a proxy with a null or empty host, means the request goes direct.
			if (proxyHost != null && proxyHost.length() > 0) {
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, request.proxy.getPort()));
				conn = (HttpURLConnection) u.openConnection(p);
			} else {
				// NO_PROXY keeps the system's proxy out of a direct request.
				conn = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
			}
			// Both are in milliseconds, and 0 waits without limit.
			conn.setConnectTimeout(request.connectTimeout);
			conn.setReadTimeout(request.readTimeout);
			conn.setRequestMethod(request.method);
			conn.setRequestProperty("Connection", request.keepAlive ? "keep-alive" : "close");
			if (request.host != null) {
				conn.setRequestProperty("Host", request.host);
			}
			if (request.body != null) {
				conn.setDoOutput(true);
				// Sends the Content-Length up front instead of buffering the body. An empty body
				// still sends a length of zero.
				conn.setFixedLengthStreamingMode(request.body.length);
				OutputStream out = conn.getOutputStream();
				out.write(request.body);
				out.close();
			}
			int code = conn.getResponseCode();
			// getInputStream throws for codes of 400 and above, so their body is read from the
			// error stream, which can be null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				byte[] buf = new byte[1024];
				while (in.read(buf) != -1) {
					// drained so the connection can be reused
				}
				in.close();
			}
			Logger.info(TAG, request.method + " " + request.url + " -> " + code);
			// Only 200 counts as sent, so a 204 or a redirect gives false.
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException | RuntimeException e) {
			Logger.info(TAG, "send " + request.url + " failed", e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
