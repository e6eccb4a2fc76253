package ralraro.pool;

/**
 * A connection pool by route (httpcore's pool): at most maxPerRoute connections per route and
 * maxTotal in all; the subclass makes the entries.
 */
public abstract class AbstractConnPool extends org.apache.http.pool.AbstractConnPool<Object, Object, PoolEntry> {

	public AbstractConnPool(ConnectionFactoryBase factory, int defaultMaxPerRoute, int maxTotal) {
		// defaultMaxPerRoute holds for every route that has no limit of its own.
		super(factory, defaultMaxPerRoute, maxTotal);
	}

	@Override
	protected abstract PoolEntry createEntry(Object route, Object connection);

	@Override
	protected void onLease(PoolEntry entry) {
		// Keeps the entry's leased flag in step with the pool, so awaitFree wakes when the entry
		// is released.
		entry.setLeased(true);
	}

	@Override
	protected void onRelease(PoolEntry entry) {
		entry.setLeased(false);
	}
}
