/*
 * Routes the RequestManager's callbacks to the owning Session: the count returns its session
 * number, send progress comes from the current connection (false without one), requests go to
 * handleRequest and errors to onError.
 */
package ralraro.session;

import ralraro.request.RequestBase;
import ralraro.request.SessionListener;

class SessionBridge implements SessionListener {
  final Session session;

  SessionBridge(Session session) {
    this.session = session;
  }

  @Override
  public int getSessionCount() {
    return session.sessionNo;
  }

  @Override
  public boolean isSessionAlive(int seqNo)
  {
    boolean result = false;
    if (session.mConn != null)
      result = session.mConn.isSendDone(seqNo);
    return result;
  }

  @Override
  public boolean onSessionRequest(RequestBase request) {
    return session.handleRequest(request);
  }

  @Override
  public void onSessionError(int reason) {
    session.onError(reason);
  }
}
