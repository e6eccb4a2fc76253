/*
 * If the dispatcher is still in state 4 when run, switches it to state 3 and moves the backup
 * profile back into the profile list.
 */
package ralraro.session;

class SessionPendingRunnable implements Runnable {
    final PushDispatcher session;

    SessionPendingRunnable(PushDispatcher session) {
        this.session = session;
    }

    @Override
    public void run() {
        if (session.state == 4) {
            session.setState(3);
            session.profileList.add(session.backupProfile);
            session.backupProfile = null;
        }
    }
}
