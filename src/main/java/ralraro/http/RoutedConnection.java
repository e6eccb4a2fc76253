/*
 * Pool entry that pairs an HttpRoute with an OperatedClientConnection and a RouteTracker for how
 * far that route has been set up. It reports itself closed when the connection is no longer open.
 */
package ralraro.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.RouteTracker;

import ralraro.pool.PoolEntry;

class RoutedConnection extends PoolEntry {
	/**
	 * Kept so that resetTracker can start a fresh tracker for the same target.
	 */
	HttpRoute route;
	private RouteTracker tracker;

	public RoutedConnection(Log log, String id, HttpRoute route,
			OperatedClientConnection connection, long timeToLive, TimeUnit tunit) {
		super(id, route, connection, timeToLive, tunit);

		this.route = route;
		this.tracker = new RouteTracker(route);
	}

	RouteTracker getTracker() {
		return this.tracker;
	}

	@Override
	public boolean awaitFree(long timeout) {
		return super.awaitFree(timeout);
	}

	public void resetTracker() {
		// Throws away the progress recorded so far, so that toRoute starts from scratch again.
		this.tracker = new RouteTracker(this.route);
	}

	HttpRoute toRoute() {
		return this.tracker.toRoute();
	}

	@Override
	public boolean isClosed() {
		return !((OperatedClientConnection) getConnection()).isOpen();
	}

	@Override
	public void closeConnection() {
		OperatedClientConnection conn = (OperatedClientConnection) getConnection();
		try {
			conn.close();
		} catch (IOException ex) {
		}
	}
}
