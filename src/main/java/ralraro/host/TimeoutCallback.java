/*
 * Callback of the timeout monitor thread that consumes no messages, since timeouts and restarts
 * arrive as posted Runnables.
 */
package ralraro.host;

import android.os.Handler;
import android.os.Message;

class TimeoutCallback implements Handler.Callback {
    final WnsServiceHost outer;

    TimeoutCallback(WnsServiceHost outer) {
        this.outer = outer;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
