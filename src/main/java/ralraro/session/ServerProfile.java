package ralraro.session;

/**
 * A server to open a session to: host (a name or an address) and port, an optional proxy, the
 * protocol (1 TCP, 2 HTTP) and the kind of server it is (1 default domain, 2 redirect, 3 backup
 * domain, 4 default domain over HTTP, 5 debug server).
 */
public class ServerProfile {

	private final String serverHost;
	private final int serverPort;
	private final String proxyIP;
	private final int proxyPort;
	private final int protocol;
	private final int serverType;

	public ServerProfile(String serverHost, int serverPort, String proxyIP, int proxyPort, int protocol, int serverType) {
		// A null host becomes "", so equals and hashCode can use it without a null check.
		this.serverHost = serverHost == null ? "" : serverHost;
		this.serverPort = serverPort;
		this.proxyIP = proxyIP;
		this.proxyPort = proxyPort;
		this.protocol = protocol;
		this.serverType = serverType;
	}

	public String getServerHost() {
		return serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getProxyIP() {
		return proxyIP;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public int getProtocol() {
		return protocol;
	}

	public int getServerType() {
		return serverType;
	}

	/** "host:port (TCP)" or with " via proxy:port" and "(HTTP)". */
	public String getDescription() {
		// Any protocol other than 2 is shown as TCP.
		return serverHost + ":" + serverPort + (proxyIP != null && proxyIP.length() > 0 ? " via " + proxyIP + ":" + proxyPort : "")
				+ (protocol == 2 ? " (HTTP)" : " (TCP)");
	}

	/**
	 * serverType is not compared, so profiles that differ only in kind are equal. A null proxy and
	 * an empty one differ here, though getDescription shows both as direct.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ServerProfile)) {
			return false;
		}
		ServerProfile p = (ServerProfile) o;
		return serverHost.equals(p.serverHost) && serverPort == p.serverPort && protocol == p.protocol
				&& (proxyIP == null ? p.proxyIP == null : proxyIP.equals(p.proxyIP)) && proxyPort == p.proxyPort;
	}

	/**
	 * Uses only fields that equals compares, so equal profiles hash alike. Host "a", port 80 and
	 * protocol 1 give "a".hashCode() * 31 + 561.
	 */
	@Override
	public int hashCode() {
		return serverHost.hashCode() * 31 + serverPort * 7 + protocol;
	}

	@Override
	public String toString() {
		return "ServerProfile[" + getDescription() + ", type " + serverType + "]";
	}
}
