/*
 * Hands out addresses from a process-wide counter and keeps a thread-safe map from such an address
 * string to a host name.
 */
package ralraro.http;

import ralraro.buffer.ByteUtils;
import ralraro.log.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IpHostMapping {
	private static ConcurrentHashMap ipToHost = new ConcurrentHashMap();
	/**
	 * Shared by all callers, so each call to nextFakeIp gets a different value until the int
	 * wraps.
	 */
	private static AtomicInteger counter = new AtomicInteger(16777216);

	public static String nextFakeIp() {
		int ip = counter.getAndIncrement();
		return ByteUtils.ipToStringBigEndian(ip);
	}

	public static String removeMapping(String ip) {
		String host = (String) ipToHost.remove(ip);
		Logger.debug("IpMappingHostUtil", "removeMapping ip[" + ip + "] -> host[" + host + "]");
		return host;
	}

	public static String createMapping(String ip, String host) {
		Logger.debug("IpMappingHostUtil", "createMapping ip[" + ip + "] -> host[" + host + "]");
		// Replaces any earlier host for the same ip and returns it, or null if there was none.
		String old = (String) ipToHost.put(ip, host);
		return old;
	}
}
