/*
 * Probes TCP to the dispatcher's primary profile and, if that fails, to its backup, then asks
 * scheduleTcpDetect for the next try with 300000 ms, up to the third try. A probe runs only when
 * the throttle passes, the state is 3 or 4, isDetectAllowed agrees and the network is available.
 */
package ralraro.session;

import ralraro.log.Logger;
import ralraro.network.NetworkUtil;

class TcpDetectRunnable implements Runnable {
    final PushDispatcher session;
    final int tries;

    TcpDetectRunnable(PushDispatcher session, int times) {
        this.session = session;
        this.tries = times;
    }

    @Override
    public void run() {
        boolean canConnect = false;
        long curTime = System.currentTimeMillis();
        boolean pass;

        // The first try needs 30 minutes since the last probe and later tries need 5 minutes; a
        // later try with no earlier probe is skipped, and any other case passes.
        if (tries == 1 && this.session.lastDetectTime > 0L) {
            pass = curTime - this.session.lastDetectTime >= 1800000L;
        } else if (tries > 1 && this.session.lastDetectTime > 0L) {
            pass = curTime - this.session.lastDetectTime >= 300000L;
        } else if (tries > 1 && this.session.lastDetectTime == 0L) {
            pass = false;
        } else {
            pass = true;
        }

        if (!pass) {
        }
        else if (session.state != 3 && session.state != 4) {
        }
        else if (!this.session.isDetectAllowed()) {
        }
        else if (!NetworkUtil.isNetworkAvailable()) {
        }
        else {
            Logger.info("SessionManager", "begin detecting tcp now");
            // Stamped before connecting, so a failed probe also restarts the throttle.
            session.lastDetectTime = curTime;
            canConnect = session.tryTcpConnect(this.session.primaryProfile);
            if (!canConnect) {
                session.tryTcpConnect(session.backupProfile);
            }

            // Try 1 schedules try 2, try 2 schedules try 3, and try 3 stops.
            if (this.tries < 3) {
                this.session.scheduleTcpDetect(this.tries + 1, 300000L);
            }

            Logger.info("SessionManager", "try tcp times=" + tries);
        }
    }
}
