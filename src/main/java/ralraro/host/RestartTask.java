/*
 * Reconnect step queued after the service disconnects. It fails requests already sent with code
 * 528, pauses half a second, then rebinds unless three or more disconnects have built up since the
 * last executed request.
 */
package ralraro.host;

import com.tencent.wns.client.log.WnsClientLog;

class RestartTask implements Runnable {
    final WnsServiceHost outer;

    RestartTask(WnsServiceHost outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.cancelExpiredRequests(528);

        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
        }

        if (outer.disconnectCount < 3) {
            try {
                outer.startService2(StopReason.Restart);
            } catch (Exception e) {
                WnsClientLog.e("WnsClient", "startService(Reason.Restart) exception  :" + e.getMessage());
            }
        }
    }
}
