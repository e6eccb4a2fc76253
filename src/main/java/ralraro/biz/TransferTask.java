/*
 * Runnable that BizServant.postTransfer posts to the invoker thread. When stopped it does nothing.
 * Otherwise it ensures login, replies 520 when no ticket exists, and else hands the request to
 * PushDispatcher.transfer with a TransferCallback that relays the results.
 */
package ralraro.biz;

import android.os.RemoteException;

import ralraro.ipc.BundleArgs;
import ralraro.ipc.IRemoteCallback;
import ralraro.log.Logger;
import ralraro.session.PushDispatcher;
import ralraro.storage.TicketManager;

class TransferTask implements Runnable {

    final BizServant servant;
    final IRemoteCallback callback;
    final BundleArgs.TransferArgs request;

    TransferTask(BizServant servant, IRemoteCallback callback, BundleArgs.TransferArgs request) {
        this.servant = servant;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void run() {
        if (servant.stopped) {
            return;
        }

        // 未断开时，先确保已登录
        if (!servant.isDisconnected()) {
            // Has to run on the invoker, because ensureLoggedIn checks the thread; it may block
            // for up to 90 s.
            servant.ensureLoggedIn();
        }

        // The ticket is checked directly, not through ensureLoggedIn's return value, because that
        // call is skipped when isDisconnected is true.
        if (!TicketManager.hasTicket(String.valueOf(servant.getAccountId()),
                servant.getAccountId())) {
            if (callback != null) {
                try {
                    BundleArgs.TransferResultArgs result = new BundleArgs.TransferResultArgs();
                    // Only the code and message are set; the other fields keep their defaults.
                    result.setWnsCode(520);
                    result.setErrMsg("尚未建立安全通道");
                    Logger.info(servant.logTag, "END Transfer(V) => " + result);
                    callback.onResult(result.toBundle());
                } catch (RemoteException e) {
                    Logger.info(servant.logTag, "透传回调远端异常", e);
                }
            }
            return;
        }

        PushDispatcher.getInstance().transfer(servant.getAccountId(), request.getBusiData(),
                request.getCommand(), request.isTlvFlag(), request.isNeedCompress(), 1,
                request.getTimeout(), request.getPriority(), new TransferCallback(this),
                request.getToken());
    }
}
