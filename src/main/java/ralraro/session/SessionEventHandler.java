package ralraro.session;

/**
 * Handles the messages posted to a connection, on the connection's thread.
 */
public interface SessionEventHandler {
	/**
	 * Called on the connection's thread, so one connection's messages are handled in turn.
	 */
	void onMsgProc(int uMsg, Object obj, int param);
}
