/*
 * Relays the result of a bind or unbind request from BizServant.dispatchBind to the remote caller.
 * On success it stores the account as the servant's sub-account, sets or clears
 * SessionInfo.boundUid depending on the command, persists all servants and replies with the result
 * code. On error it replies with the error code and message. Both paths clear bindInProgress in a
 * finally block, so a later bind is accepted even if replying throws.
 */
package ralraro.biz;

import ralraro.ipc.BundleArgs;
import ralraro.ipc.IRemoteCallback;
import ralraro.request.ResponseCallback;

import com.tencent.wns.service.ServantManager;

class BindCallback implements ResponseCallback {
    
    final BizServant servant;
    final String account;
    final String cmd;
    final IRemoteCallback callback;
    
    BindCallback(BizServant servant, String account, String cmd, IRemoteCallback callback) {
        this.servant = servant;
        this.account = account;
        this.cmd = cmd;
        this.callback = callback;
    }

    /**
     * Streamed chunks are ignored here; the bind result is taken from onResponse or onError.
     */
    @Override
    public void onBytes(long key, boolean isLastOne, byte[] data) {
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
        try {
            ServantManager.replyResult(new BundleArgs.BindResultArgs(), errCode, 0, errMsg, callback);
        } finally {
            servant.bindInProgress = false;
        }
    }

    /**
     * 成功回调
     * 
     * @param key 请求的id
     * @param result 结果
     * @param data 数据里面
     * @param isLastOne 是否为最后一条
     */
    @Override
    public void onResponse(long key, int result, Object data, boolean isLastOne) {
        try {
            // The sub-account is overwritten for both bind and unbind, so after an unbind it still
            // holds the unbound account.
            servant.subAccount = account;
            // Any other command leaves boundUid as it was; unbind resets it to the empty string.
            if ("wnscloud.bind".equals(cmd)) {
                SessionInfo.boundUid = account;
            } else if ("wnscloud.unbind".equals(cmd)) {
                SessionInfo.boundUid = "";
            }
            servant.service.saveServants();
            ServantManager.replyResult(new BundleArgs.BindResultArgs(), result, 0, "", callback);
        } finally {
            servant.bindInProgress = false;
        }
    }
}
