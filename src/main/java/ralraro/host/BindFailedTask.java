/*
 * Runs on the main looper after both bindService attempts in startService2 fail. It calls the
 * host's onServiceConnected with a null binder so that threads waiting on bindLock in
 * getOrBindService are woken.
 */
package ralraro.host;

import android.content.ComponentName;

import com.tencent.base.Global;
import com.tencent.wns.client.log.WnsClientLog;

class BindFailedTask implements Runnable {

    private final WnsServiceHost outer;

    BindFailedTask(WnsServiceHost outer) {
        this.outer = outer;
    }

    @Override
    public void run() {

        WnsClientLog
                .i("WnsClient", "bindService() twice failed , then inform the client by called onServiceConnected()");

        outer.onServiceConnected(
                new ComponentName(Global.getContext(), "com.tencent.wns.service.WnsMain"), null);
    }

}
