/*
 * Turns transfer results into TransferResultArgs bundles for the task's remote callback.
 * onResponse sends the decoded QmfDownstream reply, with hasNext and tlv set when TLV chunks
 * follow. onBytes then sends each chunk with wnsCode 0, and hasNext is false on the last one.
 * onError sends the error code and message with no buffer. Nothing is sent when the callback is
 * null, and a RemoteException from the remote side is only logged.
 */
package ralraro.biz;

import QMF_PROTOCAL.QmfDownstream;

import android.os.RemoteException;

import ralraro.ipc.BundleArgs;
import ralraro.ipc.IRemoteCallback;
import ralraro.log.Logger;
import ralraro.request.ResponseCallback;

class TransferCallback implements ResponseCallback {

    final TransferTask task;

    TransferCallback(TransferTask task) {
        this.task = task;
    }

    @Override
    public void onBytes(long key, boolean isLastOne, byte[] data) {
        // Without a callback, the chunk is dropped.
        if (task.callback != null) {
            try {
                BundleArgs.TransferResultArgs resultArgs = new BundleArgs.TransferResultArgs();
                resultArgs.setWnsCode(0);
                resultArgs.setBizBuffer(data);
                resultArgs.setBizCode(0);
                resultArgs.setErrMsg((String) null);
                // More chunks follow unless this is the last one.
                resultArgs.setHasNext(!isLastOne);
                // Marks this bundle as a TLV chunk rather than the main reply.
                resultArgs.setTlv(true);
                Logger.info(task.servant.logTag, "END Transfer(V) => " + resultArgs);
                task.callback.onResult(resultArgs.toBundle());
            } catch (RemoteException e) {
                Logger.info(task.servant.logTag, "透传回调远端异常", e);
            }
        }
    }

    @Override
    public void onError(long key, int errCode, String errMsg) {
        if (task.callback != null) {
            try {
                BundleArgs.TransferResultArgs resultArgs = new BundleArgs.TransferResultArgs();
                resultArgs.setWnsCode(errCode);
                // An error carries no payload, and hasNext false below ends the exchange.
                resultArgs.setBizBuffer((byte[]) null);
                resultArgs.setBizCode(0);
                resultArgs.setErrMsg(errMsg);
                resultArgs.setHasNext(false);
                resultArgs.setTlv(false);
                Logger.warn(task.servant.logTag, "END Transfer(F) => " + resultArgs);
                task.callback.onResult(resultArgs.toBundle());
            } catch (RemoteException e) {
                Logger.info(task.servant.logTag, "透传回调远端异常", e);
            }
        }
    }

    @Override
    public void onResponse(long key, int result, Object data, boolean tlvFollows) {
        IRemoteCallback callback = task.callback;
        try {
            if ((callback != null)) {
                QmfDownstream downRsp = (QmfDownstream) data;
                // A success with no payload is reported as error 539 through onError, which builds
                // and sends its own bundle.
                if (downRsp == null) {
                    onError(key, 539, "Success But No Data !?");
                } else {
                    BundleArgs.TransferResultArgs resultArgs = new BundleArgs.TransferResultArgs();
                    resultArgs.setWnsCode(downRsp.wnsCode);
                    resultArgs.setBizBuffer(downRsp.busiBuff);
                    resultArgs.setBizCode(downRsp.bizCode);
                    resultArgs.setErrMsg(downRsp.errMsg);
                    // TransferRequest tells here whether TLV chunks follow the reply; they come
                    // through onBytes.
                    resultArgs.setHasNext(tlvFollows);
                    // hasNext and tlv share one value, so a reply with chunks to follow is flagged
                    // as TLV as well.
                    resultArgs.setTlv(tlvFollows);
                    Logger.info(task.servant.logTag, "END Transfer(S) => " + resultArgs);
                    task.callback.onResult(resultArgs.toBundle());
                    return;
                }
            }
        } catch (RemoteException ex) {
            Logger.info(task.servant.logTag, "透传回调远端异常", ex);
        }
    }
}
