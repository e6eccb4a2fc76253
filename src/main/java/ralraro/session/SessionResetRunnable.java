/*
 * Closes the dispatcher's session when run; it holds no other state.
 */
package ralraro.session;

class SessionResetRunnable implements Runnable {
    final PushDispatcher session;

    SessionResetRunnable(PushDispatcher session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.closeSession();
    }
}
