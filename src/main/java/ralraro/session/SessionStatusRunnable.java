/*
 * Holds one status code, fixed at construction, and hands it to the dispatcher's updateStatus when
 * run.
 */
package ralraro.session;

class SessionStatusRunnable implements Runnable {
    final PushDispatcher session;
    final int statusCode;

    SessionStatusRunnable(PushDispatcher session, int statusCode) {
        this.session = session;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        this.session.updateStatus(this.statusCode);
    }
}
