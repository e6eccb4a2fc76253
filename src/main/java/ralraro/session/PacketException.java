package ralraro.session;

/**
 * What arrived cannot be a frame. serverInfo carries the server's routing info when the answer
 * told one ("" otherwise), which the session applies after dropping the connection.
 */
public class PacketException extends Exception {

	public final String serverInfo;

	public PacketException(String message) {
		this(message, "");
	}

	public PacketException(String message, String serverInfo) {
		super(message);
		// Null becomes "", so the session can read serverInfo without a null check.
		this.serverInfo = serverInfo == null ? "" : serverInfo;
	}
}
