/*
 * Closes the dispatcher's session when run; it holds no other state.
 */
package ralraro.session;

class SessionRetryRunnable implements Runnable {
    final PushDispatcher session;

    SessionRetryRunnable(PushDispatcher session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.closeSession();
    }
}
