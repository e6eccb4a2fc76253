package ralraro.config;

/**
 * An address and port to connect to.
 */
public class IpEndpoint {
	public final String ip;
	public final int port;

	public IpEndpoint(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
