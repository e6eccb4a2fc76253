/*
 * Receives service messages on the event notifier thread and passes every message that
 * handleServiceMessage does not consume to all observers of the host.
 */
package ralraro.host;

import android.os.Handler;
import android.os.Message;

class NotifierCallback implements Handler.Callback {
    final WnsServiceHost outer;
    
    NotifierCallback(WnsServiceHost outer) {
        this.outer = outer;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        if (!outer.handleServiceMessage(msg)) {
            outer.setChanged();
            outer.notifyObservers(msg);
        }
        return false;
    }
}
