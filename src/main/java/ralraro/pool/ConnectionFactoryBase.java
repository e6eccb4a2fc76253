package ralraro.pool;

import org.apache.http.pool.ConnFactory;

/**
 * Makes the connection of a new pool entry for a route.
 */
public interface ConnectionFactoryBase extends ConnFactory<Object, Object> {
}
