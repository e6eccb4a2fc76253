/*
 * Handles replies to a heartbeat request and reports completion to the dispatcher on every reply
 * and error before routing the result. A 548 reply with a body updates ConfigManager. A 0 reply is
 * forwarded to the event handler with the stored flags and request. Errors forward their code and
 * text.
 */
package ralraro.session;

import QMF_PROTOCAL.mobile_get_config_rsp;
import ralraro.config.ConfigManager;
import ralraro.request.HeartBeatRequest;
import ralraro.request.ResponseCallback;

class ConfigResponseCallback implements ResponseCallback {
    final PushDispatcher session;
    final HeartBeatRequest request;
    final byte flags;

    ConfigResponseCallback(PushDispatcher session, HeartBeatRequest hb, byte flags) {
        this.session = session;
        this.request = hb;
        this.flags = flags;
    }

    @Override
    public void onResponse(long requestSeq, int errcode, Object result, boolean cancel) {
        // Runs before the branches, so the request is marked complete even for codes that notify
        // no one further.
        session.onRequestComplete(errcode, request.getRequestId());

        // 548 carries a configuration update
        if (errcode == 548){
            if (result != null) {
                // Assumes a 548 body is a mobile_get_config_rsp; any other type throws
                // ClassCastException.
                mobile_get_config_rsp s = (mobile_get_config_rsp) result;
                ConfigManager.getInstance().updateConfig(s.configData, s.configVersion, s.configFlag);
            }
        }
        else if (errcode == 0){
            if (session.eventHandler != null)
                session.eventHandler.onResponse(requestSeq, 0, null, flags, request);
        }
    }

    @Override
    public void onError(long requestSeq, int errcode, String bizerr) {
        session.onRequestComplete(errcode, request.getRequestId());
        if (session.eventHandler != null)
            session.eventHandler.onResponse(requestSeq, errcode, bizerr != null ? bizerr.getBytes() : null, flags, request);
    }

    @Override
    public void onBytes(long reqSeq, boolean isLast, byte[] data) {
    }
}
