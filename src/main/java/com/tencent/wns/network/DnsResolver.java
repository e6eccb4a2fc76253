/*
 * A miss runs InetAddress.getAllByName on a daemon pool thread so the caller waits at most
 * timeoutMs; concurrent maps hold each host's address and the time of its last success.
 */
package com.tencent.wns.network;

import ralraro.log.Logger;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 域名解析: a host name to an IPv4 address, waited for at most timeoutMs and kept for ten minutes.
 * A failed or late lookup falls back to the last address known for the host, else null.
 */
public class DnsResolver {

	private static final String TAG = "DnsResolver";
	private static final long TTL = 10 * 60 * 1000L;
	private static final DnsResolver instance = new DnsResolver();

	private final ConcurrentHashMap<String, String> addresses = new ConcurrentHashMap<String, String>();
	private final ConcurrentHashMap<String, Long> resolvedAt = new ConcurrentHashMap<String, Long>();
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Wns.Dns");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile long timeoutMs = 10000L;

	public static DnsResolver getInstance() {
		return instance;
	}

	public void setTimeout(long ms) {
		timeoutMs = ms;
	}

	public String resolve(final String host) {
		if (host == null || host.length() == 0) {
			return null;
		}
		Long at = resolvedAt.get(host);
		// Within ten minutes of the last success the stored address is used, e.g. resolved at 0
		// and asked at 9 minutes: cached; asked at 11: looked up again.
		if (at != null && System.currentTimeMillis() - at < TTL) {
			return addresses.get(host);
		}
		Future<String> f = executor.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				for (InetAddress a : InetAddress.getAllByName(host)) {
					// The first four-byte (IPv4) address wins; a host with none counts as failed.
					if (a.getAddress().length == 4) {
						return a.getHostAddress();
					}
				}
				return null;
			}
		});
		String ip = null;
		try {
			ip = f.get(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			// On timeout, interruption or lookup error the task is cancelled and the lookup counts
			// as failed.
			f.cancel(true);
			Logger.warn(TAG, "resolve " + host + " failed: " + e);
		}
		if (ip == null) {
			// Falls back even to an address past its ten minutes; the time is not renewed, so the
			// next call looks up again.
			return addresses.get(host);
		}
		addresses.put(host, ip);
		resolvedAt.put(host, System.currentTimeMillis());
		Logger.info(TAG, "resolve " + host + " -> " + ip);
		return ip;
	}
}
