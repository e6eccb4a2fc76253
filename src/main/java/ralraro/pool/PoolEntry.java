package ralraro.pool;

import java.util.concurrent.TimeUnit;

/**
 * A pooled connection with its route (httpcore's pool entry). The pool marks it leased while a
 * user holds it; awaitFree waits for its return.
 */
public abstract class PoolEntry extends org.apache.http.pool.PoolEntry<Object, Object> {

	/**
	 * Guarded by this entry's monitor: both setLeased and awaitFree hold it.
	 */
	private boolean leased;

	public PoolEntry(String id, Object route, Object connection, long timeToLive, TimeUnit unit) {
		super(id, route, connection, timeToLive, unit);
	}

	/** Closes the connection; closing never throws. */
	public abstract void closeConnection();

	@Override
	public void close() {
		closeConnection();
	}

	synchronized void setLeased(boolean leased) {
		this.leased = leased;
		// Wakes every awaitFree call waiting on this entry.
		notifyAll();
	}

	/** Waits at most timeout ms for the entry to be back in the pool; true when it is. */
	public synchronized boolean awaitFree(long timeout) {
		// Absolute deadline, so early wake-ups do not stretch the wait: with timeout 500, a wake
		// at 200 waits 300 more.
		long end = System.currentTimeMillis() + timeout;
		long left = timeout;
		// A timeout of 0 or less returns at once with the current state.
		while (leased && left > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and is kept set for the caller.
				Thread.currentThread().interrupt();
				break;
			}
			left = end - System.currentTimeMillis();
		}
		return !leased;
	}
}
