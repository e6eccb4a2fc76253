/*
 * Invoker-thread task that delivers one ServiceRequest. It blocks in getOrBindService until a
 * service is available, then sends the request's type and bundle, passing the request itself as
 * the reply callback.
 */
package ralraro.host;

import android.os.RemoteException;

import ralraro.ipc.IWnsService;

class SendRequestTask extends WnsServiceHost.RemoteTask {
    final WnsServiceHost host;
    final WnsServiceHost.ServiceRequest request;
    
    SendRequestTask(WnsServiceHost host, WnsServiceHost.ServiceRequest request) {
        host.super();
        this.host = host;
        this.request = request;
    }
    
    @Override
    public void call() throws RemoteException {
        if (!request.isCancelled()) {
            IWnsService wns = host.getOrBindService();
            if (wns != null) {
                // expired brackets the send, so cancelExpiredRequests fails only requests the
                // service has already received.
                request.setExpired(false);
                wns.sendWithCallback(request.type, request.getRequest().getBundle(), request);
                request.setExpired(true);

            } else {
                // 取不到服务时立即按失败通知调用方
                host.timeoutMonitor.getHandler().removeCallbacks(this,this);
                request.run();
            }
        }
    }
}
