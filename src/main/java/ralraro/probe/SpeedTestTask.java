/*
 * Tests each IP entry in infos through IpSpeedTester.runIpTest, then reports the whole list under
 * sessionId to PushDispatcher and empties it.
 */
package ralraro.probe;

import LANRITIX.WnsReportTestIpInfo;

import android.util.Log;

import ralraro.log.Logger;
import ralraro.session.PushDispatcher;

import java.util.ArrayList;
import java.util.Iterator;

class SpeedTestTask implements Runnable {

    final IpSpeedTester servant;
    final ArrayList infos;
    final long sessionId;

    SpeedTestTask(IpSpeedTester servant, ArrayList infos, long sessionId) {
        this.servant = servant;
        this.infos = infos;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {

        Log.i(servant.tag, "speed test begin size = " + infos.size());
        for (Iterator iterator = infos.iterator(); iterator.hasNext();) {
            WnsReportTestIpInfo ip = (WnsReportTestIpInfo) iterator.next();
            try {
                // A failing entry is logged and skipped; the remaining entries are still tested,
                // and the full list is still reported.
                servant.runIpTest(ip);
            } catch (Exception ex) {
                Logger.debug(servant.tag, "speed test fail");
            }
        }

        Log.i(servant.tag, "speed test end and report speed test result ");
        PushDispatcher.getInstance().reportSpeedTest(sessionId, infos);
        // The caller's list is emptied after reporting, so running the task again would report
        // nothing.
        infos.clear();
    }
}
