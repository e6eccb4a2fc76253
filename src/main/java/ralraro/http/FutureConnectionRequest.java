/*
 * Adapts a Future from ThreadSafeConnPool to Apache's ClientConnectionRequest, so a caller can
 * block for a pooled connection or abort the wait.
 */
package ralraro.http;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ManagedClientConnection;

class FutureConnectionRequest implements ClientConnectionRequest
{
    final ThreadSafeConnPool owner;
    final Future future;

    FutureConnectionRequest(ThreadSafeConnPool pool, Future future)
    {
        this.owner = pool;
        this.future = future;
    }

    @Override
    public void abortRequest()
    {
        // Passes true, so a thread running the task is interrupted.
        this.future.cancel(true);
    }

    @Override
    public ManagedClientConnection getConnection(long timeout, TimeUnit unit)
    {
        return this.owner.getEntry(this.future, timeout, unit);
    }
}
