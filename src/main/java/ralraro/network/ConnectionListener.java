package ralraro.network;

/**
 * Told by NetworkUtil when the network state changes.
 */
public interface ConnectionListener {
	/**
	 * Called on the thread that read the new state; before is NONE for the first change.
	 */
	void onChanged(NetworkState before, NetworkState after);
}
