/*
 * Invoker-thread task that sets one key/value property on the service, binding first through
 * getOrBindService when needed; if no service can be obtained, the value is dropped.
 */
package ralraro.host;

import android.os.RemoteException;

import ralraro.ipc.IWnsService;

class SetExtraParamTask extends WnsServiceHost.RemoteTask {
    final WnsServiceHost outer;
    final String key;
    final String value;
    
    SetExtraParamTask(WnsServiceHost outer, String key, String value) {
        outer.super();
        this.outer = outer;
        this.key   = key;
        this.value = value;
    }
    
    @Override
    public void call() throws RemoteException {
        IWnsService service = outer.getOrBindService();
        if (service != null) service.setProperty(key, value);
    }
}
