package ralraro.config;

import LANRITIX.WnsIpInfo;

import ralraro.buffer.ByteUtils;

/**
 * 服务器路由: where the session connects. The default and backup domains are settings
 * ("DefaultDomain", "BackupDomain") and both default to this machine ("localhost", resolved by
 * DnsResolver); the port is the setting "DefaultPort", else system property wns.server.port, else
 * 18090. The debug server ("wns.debug.ip" = "host:port"), when set, replaces them all.
 */
public class NetRoute {

	public static final int DEFAULT_PORT = 18090;

	private volatile int operatorCode = 0;

	public static String getDefaultDomain() {
		return ConfigManager.getInstance().getSettings().getString("DefaultDomain", "localhost");
	}

	public static String getBackupDomain() {
		return ConfigManager.getInstance().getSettings().getString("BackupDomain", "localhost");
	}

	public static int getDefaultPort() {
		long port = ConfigManager.getInstance().getSettings().getLong("DefaultPort", 0L);
		// A zero or negative setting counts as unset, as does a missing or unreadable one, since
		// getLong then gives 0.
		if (port <= 0) {
			try {
				// An absent property reads as "", which fails to parse and lands on DEFAULT_PORT.
				port = Long.parseLong(System.getProperty("wns.server.port", "").trim());
			} catch (NumberFormatException e) {
				port = DEFAULT_PORT;
			}
		}
		return (int) port;
	}

	/**
	 * The debug server set through the client's "wns.debug.ip" hook (or the same-named system
	 * property), null when none is set or it does not read as "host:port".
	 */
	public static IpEndpoint getDebugServer() {
		// The setting wins over the system property, which is only its default.
		String s = ConfigManager.getInstance().getSettings().getString("wns.debug.ip", System.getProperty("wns.debug.ip"));
		if (s == null) {
			return null;
		}
		// The last colon splits the text, so "a:b:8080" gives host "a:b" and port 8080. A leading
		// colon or no colon gives null.
		int colon = s.lastIndexOf(':');
		if (colon <= 0) {
			return null;
		}
		try {
			return new IpEndpoint(s.substring(0, colon).trim(), Integer.parseInt(s.substring(colon + 1).trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The endpoint a server-sent address names: its int address as a dotted IPv4 address (most
	 * significant byte first), or its domain when the address is 0; a port of 0 gives defaultPort.
	 */
	public static IpEndpoint toEndpoint(WnsIpInfo info, int defaultPort) {
		// A nonzero address always wins over the domain. Address 0 with an empty domain still goes
		// through ipToStringBigEndian.
		String ip = info.ipAddress == 0 && info.domain != null && info.domain.length() > 0 ? info.domain
				: ByteUtils.ipToStringBigEndian(info.ipAddress);
		// Only the low 16 bits count, read unsigned, so -1 gives 65535.
		int port = info.port & 0xFFFF;
		return new IpEndpoint(ip, port == 0 ? defaultPort : port);
	}

	/** The operator code the server told in its handshake reply (see Session.applyServerInfo). */
	public void setOperatorCode(int code) {
		operatorCode = code;
	}
}
