/*
 * Decodes log-upload commands into WnsCmdLogUploadReq and passes them to one shared callback.
 * PushHandler reaches handleMsg through its handler map using a message's body. onPush decodes a
 * whole downstream payload and uses its uin as the id.
 */
package ralraro.push;

import PUSHAPI.STMsg;

import QMF_LOG.WnsCmdLogUploadReq;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.log.Logger;
import ralraro.packet.JceCodec;

public class LogUploadHandler implements PushReceiver2, MsgHandler {
	private static final String TAG = LogUploadHandler.class.getName();
	private static LogUploadHandler instance = new LogUploadHandler();
	/**
	 * Set through setCallback; while it is null, decoded requests are dropped.
	 */
	LogUploadCallback callback = null;

	private LogUploadHandler() {
	}

	public static LogUploadHandler getInstance() {
		return instance;
	}

	public void setCallback(LogUploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean handleMsg(STMsg msg, Long pushId) {
		Logger.debug(TAG, "handleSTMsg upload log.");
		if (msg == null) {
			return false;
		}

		// A body that does not decode yields null and the call returns false.
		WnsCmdLogUploadReq uploadLogReq = (WnsCmdLogUploadReq) JceCodec.decodeStruct(
				WnsCmdLogUploadReq.class, msg.b);
		if (uploadLogReq == null) {
			Logger.error(TAG, "WnsCmdLogUploadReq == null");
			return false;
		}
		if (this.callback != null) {
			this.callback.deliverLogUpload(pushId, uploadLogReq);
		}
		// Returns true once decoding succeeds, even with no callback; the callback's own result is
		// ignored.
		return true;
	}

	@Override
	public boolean onPush(QmfDownstream downstream) {
		if (downstream != null) {
			WnsCmdLogUploadReq uploadLogReq = (WnsCmdLogUploadReq) JceCodec.decodeStruct(
					WnsCmdLogUploadReq.class, downstream.busiBuff);
			if (uploadLogReq == null) {
				Logger.error(TAG, "WnsCmdLogUploadReq == null");
			} else if (this.callback != null)
				this.callback.deliverLogUpload(downstream.uin, uploadLogReq);
		}
		// Always returns false, whether or not a request was delivered.
		return false;
	}
}
