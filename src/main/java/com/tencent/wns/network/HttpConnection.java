package com.tencent.wns.network;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

/**
 * The session over HTTP: each packet is the body of a POST to the server (through the proxy when
 * one is given, with the server in the request line); the replies come back as HTTP responses,
 * which the receive buffer takes apart.
 */
public class HttpConnection extends Connection {

	private volatile String target = "";
	private volatile boolean viaProxy;

	public HttpConnection(ConnectionCallback callback) {
		super(callback);
	}

	@Override
	public int getConnectionType() {
		return 2;
	}

	@Override
	protected InetSocketAddress socketAddress(String ip, int port, String proxyIp, int proxyPort) {
		// Runs on every connect, before any wrap, so the request line and Host name the server
		// most recently connected to.
		target = ip + ":" + port;
		viaProxy = proxyIp != null && proxyIp.length() > 0 && proxyPort > 0;
		return viaProxy ? new InetSocketAddress(proxyIp, proxyPort) : new InetSocketAddress(ip, port);
	}

	@Override
	protected byte[] wrap(byte[] data) {
		// Through a proxy the request line carries the absolute URL, as HTTP proxies expect; a
		// direct request carries only the path.
		String head = "POST " + (viaProxy ? "http://" + target + "/" : "/") + " HTTP/1.1\r\n"
				+ "Host: " + target + "\r\n"
				+ "Content-Type: application/octet-stream\r\n"
				+ "Content-Length: " + data.length + "\r\n"
				+ "Connection: Keep-Alive\r\n\r\n";
		// ISO-8859-1 gives one byte per character, so the header's length in bytes equals its
		// length in characters.
		byte[] h = head.getBytes(Charset.forName("ISO-8859-1"));
		byte[] out = new byte[h.length + data.length];
		System.arraycopy(h, 0, out, 0, h.length);
		System.arraycopy(data, 0, out, h.length, data.length);
		return out;
	}
}
