/*
 * Handler callback for the invoker thread that handles no message itself; returning false lets the
 * Handler's own dispatch run.
 */
package ralraro.host;

import android.os.Handler;
import android.os.Message;

class InvokerCallback implements Handler.Callback {

    final WnsServiceHost outer;
    
    InvokerCallback(WnsServiceHost outer) {
        this.outer = outer;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
