/*
 * Callbacks RequestManager uses to count and query sessions, report session errors and hand back a
 * request.
 */
package ralraro.request;

public interface SessionListener
{
    public abstract void onSessionError(int i);

    public abstract boolean onSessionRequest(RequestBase requestbase);

    public abstract int getSessionCount();

    public abstract boolean isSessionAlive(int i);
}
