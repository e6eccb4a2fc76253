/*
 * Implements HttpClient's ClientConnectionManager over a per-route pool. requestConnection asks
 * RouteConnectionPool for a lease and wraps the resulting Future, together with this manager, in a
 * FutureConnectionRequest; getEntry waits on such a Future and wraps the entry in a
 * PooledConnection. That handle opens, tunnels and layers the socket through the shared
 * DefaultClientConnectionOperator, recording each hop in the entry's RouteTracker.
 * releaseConnection detaches the entry from its handle, then either closes it or refreshes its
 * expiry before giving it back to the pool.
 */
package ralraro.http;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.RouteTracker;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.AbstractClientConnAdapter;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 连接池管理器: hands out pooled connections by route (RouteConnectionPool), opens them through the
 * scheme registry's socket factories, and takes them back reusable or closed. Idle connections live
 * connTTL in timeUnit (-1: no limit).
 */
public class ThreadSafeConnPool implements ClientConnectionManager {

	private final Log log = LogFactory.getLog(ThreadSafeConnPool.class);
	private final SchemeRegistry schemeRegistry;
	private final RouteConnectionPool pool;
	private final ClientConnectionOperator operator;

	public ThreadSafeConnPool(SchemeRegistry schemeRegistry, long connTTL, TimeUnit timeUnit) {
		this.schemeRegistry = schemeRegistry;
		// A null timeUnit falls back to milliseconds, so connTTL is always read in some unit.
		this.pool = new RouteConnectionPool(log, 2, 20, connTTL, timeUnit == null ? TimeUnit.MILLISECONDS : timeUnit);
		// One operator, built on the same registry, opens and upgrades the sockets of every
		// PooledConnection of this manager.
		this.operator = new DefaultClientConnectionOperator(schemeRegistry);
	}

	public void setMaxTotal(int max) {
		pool.setMaxTotal(max);
	}

	public void setMaxPerRoute(int max) {
		pool.setDefaultMaxPerRoute(max);
	}

	@Override
	public SchemeRegistry getSchemeRegistry() {
		return schemeRegistry;
	}

	@Override
	public ClientConnectionRequest requestConnection(HttpRoute route, Object state) {
		return new FutureConnectionRequest(this, pool.lease(route, state));
	}

	/**
	 * Waits for the leased entry; a wait that times out, is interrupted or fails throws
	 * ConnectionStateException.
	 */
	ManagedClientConnection getEntry(Future future, long timeout, TimeUnit unit) {
		try {
			// A timeout of 0 or less waits on the Future with no limit; otherwise the wait ends
			// with TimeoutException after timeout in unit.
			RoutedConnection entry = (RoutedConnection) (timeout > 0 ? future.get(timeout, unit) : future.get());
			// A cancelled lease is refused even if it produced an entry, so a cancelled request
			// never yields a usable handle.
			if (entry == null || future.isCancelled()) {
				throw new ConnectionStateException();
			}
			return new PooledConnection(this, entry);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that future.get cleared, so callers further up still see
			// the interruption.
			Thread.currentThread().interrupt();
			log.debug("connection request interrupted", e);
		} catch (TimeoutException e) {
			log.debug("timeout waiting for a pooled connection", e);
		} catch (ExecutionException e) {
			log.debug("connection request failed", e);
		}
		// Reached only after one of the three caught failures above, which all end in the same
		// exception.
		throw new ConnectionStateException();
	}

	@Override
	public void releaseConnection(ManagedClientConnection conn, long keepAlive, TimeUnit unit) {
		if (!(conn instanceof PooledConnection)) {
			throw new IllegalArgumentException("connection not obtained from this manager");
		}
		PooledConnection managed = (PooledConnection) conn;
		// detachEntry leaves the handle empty, so a second release of the same handle gets null
		// and returns without touching the pool.
		RoutedConnection entry = managed.detachEntry();
		if (entry == null) {
			return;
		}
		// The connection goes back for reuse only when the caller marked it reusable and the entry
		// is still open; a reusable mark on a closed entry still takes the close path.
		boolean reusable = managed.isMarkedReusable() && !entry.isClosed();
		if (!reusable) {
			entry.closeConnection();
		} else {
			// The keep-alive sets the entry's new expiry; a null unit reads keepAlive as
			// milliseconds.
			entry.updateExpiry(keepAlive, unit != null ? unit : TimeUnit.MILLISECONDS);
		}
		// The pool is told in both cases, so the leased slot is freed whether the connection was
		// kept or closed.
		pool.release(entry, reusable);
	}

	@Override
	public void closeIdleConnections(long idle, TimeUnit unit) {
		pool.closeIdle(idle, unit);
	}

	@Override
	public void closeExpiredConnections() {
		pool.closeExpired();
	}

	@Override
	public void shutdown() {
		try {
			pool.shutdown();
		} catch (IOException e) {
			log.debug("shutdown", e);
		}
	}

	/** The user's handle on a leased entry, until it goes back to the pool. */
	class PooledConnection extends AbstractClientConnAdapter {
		private volatile RoutedConnection entry;

		PooledConnection(ClientConnectionManager manager, RoutedConnection entry) {
			super(manager, (OperatedClientConnection) entry.getConnection());
			this.entry = entry;
		}

		/**
		 * Synchronized so two releases racing on one handle cannot both get the entry; detach()
		 * also drops the adapter's own link to the connection.
		 */
		synchronized RoutedConnection detachEntry() {
			RoutedConnection e = entry;
			entry = null;
			detach();
			return e;
		}

		/**
		 * Every operation except close and shutdown goes through here, and so throws once the
		 * handle has been released.
		 */
		private RoutedConnection entry() {
			RoutedConnection e = entry;
			if (e == null) {
				throw new ConnectionStateException();
			}
			return e;
		}

		private OperatedClientConnection conn() {
			return (OperatedClientConnection) entry().getConnection();
		}

		@Override
		public HttpRoute getRoute() {
			return entry().toRoute();
		}

		@Override
		public String getId() {
			return entry().getId();
		}

		@Override
		public void open(HttpRoute route, HttpContext context, HttpParams params) throws IOException {
			RoutedConnection e = entry();
			// Starts the route record afresh, since a reused entry may still hold the previous
			// route's hops.
			e.resetTracker();
			RouteTracker tracker = e.getTracker();
			HttpHost proxy = route.getProxyHost();
			// The socket goes to the proxy when the route has one, otherwise straight to the
			// target; the tracker then records the matching first hop with the connection's actual
			// security.
			operator.openConnection(conn(), proxy != null ? proxy : route.getTargetHost(), route.getLocalAddress(), context, params);
			if (proxy == null) {
				tracker.connectTarget(conn().isSecure());
			} else {
				tracker.connectProxy(proxy, conn().isSecure());
			}
		}

		@Override
		public void tunnelTarget(boolean secure, HttpParams params) throws IOException {
			RouteTracker tracker = entry().getTracker();
			// The connection is updated to the tracked target before the tracker records the
			// tunnel, so both agree on target and security.
			conn().update(null, tracker.getTargetHost(), secure, params);
			tracker.tunnelTarget(secure);
		}

		@Override
		public void tunnelProxy(HttpHost next, boolean secure, HttpParams params) throws IOException {
			conn().update(null, next, secure, params);
			entry().getTracker().tunnelProxy(next, secure);
		}

		@Override
		public void layerProtocol(HttpContext context, HttpParams params) throws IOException {
			RouteTracker tracker = entry().getTracker();
			// Layers the scheme's protocol over the open socket toward the tracked target host;
			// the tracker records whether the result is secure.
			operator.updateSecureConnection(conn(), tracker.getTargetHost(), context, params);
			tracker.layerProtocol(conn().isSecure());
		}

		@Override
		public void setState(Object state) {
			entry().setState(state);
		}

		@Override
		public Object getState() {
			return entry().getState();
		}

		@Override
		public void close() throws IOException {
			// Reads the field once so a concurrent release cannot null it between the check and
			// the use; a released handle closes nothing.
			RoutedConnection e = entry;
			if (e != null) {
				((OperatedClientConnection) e.getConnection()).close();
				e.resetTracker();
			}
		}

		@Override
		public void shutdown() throws IOException {
			// Same as close, but shuts the socket down instead.
			RoutedConnection e = entry;
			if (e != null) {
				((OperatedClientConnection) e.getConnection()).shutdown();
				e.resetTracker();
			}
		}
	}
}
