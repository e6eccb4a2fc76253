package ralraro.biz;

import QMF_PROTOCAL.QmfDownstream;

import LANRITIX.WnsCmdPushRegisterRsp;

import android.text.TextUtils;

import ralraro.ipc.BundleArgs;
import ralraro.ipc.IRemoteCallback;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;
import ralraro.request.ResponseCallback;

import com.tencent.wns.service.ServantManager;

/**
 * Handles the push register response: stores any returned push token, updates opened, and
 * persists.
 */
class PushRegisterCallback implements ResponseCallback {

    final BizServant servant;
    final boolean enablePush;
    final IRemoteCallback callback;
    
    PushRegisterCallback(BizServant servant, boolean pushEnable, IRemoteCallback callback) {
        this.servant = servant;
        enablePush = pushEnable;
        this.callback = callback;
    }

    /**
     * 失败回调
     * 
     * @param key 请求的id
     * @param errCode 错误码
     * @param errMsg 错误消息描述
     */
    @Override
    public void onError(long key, int errCode, String errMsg) {
        // Cleared first so a new registration is possible even if the reply fails.
        servant.pushRegistering = false;
        ServantManager.replyResult(new BundleArgs.RegPushResultArgs(), errCode, 0, errMsg, callback);
    }

    @Override
    public void onBytes(long key, boolean isLastOne, byte[] data) {
    }

    /**
     *
     * @param key 请求的id
     * @param result 结果
     * @param data 数据里面
     * @param isLastOne 是否为最后一条
     */
    @Override
    public void onResponse(long key, int result, Object data, boolean isLastOne) {
        servant.pushRegistering = false;
        // A null payload replies to the callback without changing opened state.
        if (data == null) {
            ServantManager.replyResult(new BundleArgs.RegPushResultArgs(), result, 0, "", callback);
            return;
        } else {
            QmfDownstream downRsp = (QmfDownstream) data;

            // When enabling push and the resultCode is 0,
            // take the push token from the register response.
            if (enablePush && downRsp.busiBuff != null&& downRsp.busiBuff.length != 0 && downRsp.bizCode == 0) {
                WnsCmdPushRegisterRsp pushRegisterRsp = null;
                pushRegisterRsp = (WnsCmdPushRegisterRsp) JceCodec.decodeStruct(
                        WnsCmdPushRegisterRsp.class, downRsp.busiBuff);

                if (pushRegisterRsp == null || TextUtils.isEmpty(pushRegisterRsp.message)) {
                    Logger.error(servant.logTag, "decode push register rsp error.");
                } else {
                    SessionInfo.pushToken = pushRegisterRsp.message;
                }
            }

            // State and opened are updated only when the server resultCode and bizCode are 0.
            if (result == 0 && downRsp.bizCode == 0) {
                servant.state = BizServant.State.Success;
                servant.setOpened(enablePush, 0);
                servant.service.saveServants();
            }

            ServantManager.replyResult(new BundleArgs.RegPushResultArgs(), result, 0, "", callback);
        }
    }
}
