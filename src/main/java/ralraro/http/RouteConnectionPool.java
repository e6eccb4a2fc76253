/*
 * Specialises AbstractConnPool for HTTP routes. Its factory makes a new unconnected
 * DefaultClientConnection for each route. Each pooled connection is wrapped in a RoutedConnection
 * that gets a unique numeric id and the pool's time-to-live.
 */
package ralraro.http;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.conn.DefaultClientConnection;

import ralraro.pool.AbstractConnPool;
import ralraro.pool.ConnectionFactoryBase;
import ralraro.pool.PoolEntry;

class RouteConnectionPool extends AbstractConnPool {
	/**
	 * Static, so ids never repeat across pools in one process, for example 0, 1, 2 in creation
	 * order.
	 */
	private static AtomicLong counter = new AtomicLong();
	private final Log log;
	private final long timeout;
	private final TimeUnit timeUnit;

	static class ConnectionFactory implements ConnectionFactoryBase {
		public OperatedClientConnection createConnection(HttpRoute route) {
			return new DefaultClientConnection();
		}

		@Override
		public Object create(Object param) {
			// The untyped pool call must be given an HttpRoute, or the cast fails.
			return createConnection((HttpRoute) param);
		}
	}

	public RouteConnectionPool(Log log, int initialConnectionLimit, int totalLimit, long timeout,
			TimeUnit timeUnit) {
		// The two limits are passed unchanged to AbstractConnPool, and the factory is created once
		// per pool.
		super(new ConnectionFactory(), initialConnectionLimit, totalLimit);

		this.log = log;
		this.timeout = timeout;
		this.timeUnit = timeUnit;
	}

	protected RoutedConnection createEntry(HttpRoute route, OperatedClientConnection connection) {
		String id = Long.toString(counter.getAndIncrement());
		// The pool's timeout becomes each entry's time-to-live.
		return new RoutedConnection(this.log, id, route, connection, this.timeout, this.timeUnit);
	}

	@Override
	protected PoolEntry createEntry(Object route, Object connection) {
		return createEntry((HttpRoute) route, (OperatedClientConnection) connection);
	}
}
