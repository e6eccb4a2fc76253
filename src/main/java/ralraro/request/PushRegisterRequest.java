/*
 * Registers or changes push delivery for an account. The constructor picks the anonymous command
 * for sequence number 999 and stores the switch, flag and scene. buildBusiData encodes them with
 * the session's push token. The callback is told only when the reply has a non-empty body.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import LANRITIX.WnsCmdPushRegisterReq;

import ralraro.biz.SessionInfo;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;

/**
 * 
 * 注册推送包
 * 
 */
public class PushRegisterRequest extends RequestBase {

	/**
	 * Public, so callers may change the switch and flag after construction; buildBusiData reads
	 * them when it encodes.
	 */
	public boolean		pushSwitch	= true;
	public int			flag		= 1;
	private short		scene		= 0;

	public PushRegisterRequest(long seqNo, boolean pushSwitch, int flag, byte[] busiData, short scene, String account) {
		super(seqNo);

		if (seqNo == 999) {
			this.setCommand("wnscloud.anony.register");
		} else {
			this.setCommand("wnscloud.push.register");
		}

		this.pushSwitch = pushSwitch;
		this.flag = flag;
		this.scene = scene;
		this.account = account;

		Logger.info("PushRegisterRequest", "PUSH-REGISTER init, with ON-OFF = " + this.pushSwitch + " & flag = " + flag + ",scene=" + scene);
	}

	@Override
	void onError(int errCode, String errMsg) {
		Logger.error("PushRegisterRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
				+ "PUSH-REGISTER Request Failed errCode = " + errCode);
		if (callback != null) {
			callback.onError(getRequestId(), errCode, errMsg);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	void onResponse(QmfDownstream downStream) {
		if (downStream != null) {
			Logger.info("PushRegisterRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
					+ "PushRegisterRequest Success");

			// A reply with an empty body is logged as success, but the callback hears nothing.
			if (downStream.busiBuff != null && downStream.busiBuff.length > 0) {
				if (callback != null) {
					callback.onResponse(getRequestId(), 0, downStream, false);
				}
			}
		}
	}

	@Override
	byte[] buildBusiData() {
		Logger.info("PushRegisterRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo()) + "PUSH-REGISTER buildBusiData");
		byte[] busiData = null;
		// The push token goes in twice, once as bytes and once as text. The remaining fields are
		// fixed values: null, false, zeros and empty strings.
		WnsCmdPushRegisterReq req = new WnsCmdPushRegisterReq(SessionInfo.pushToken.getBytes(), null, 
				this.pushSwitch, false, (short) 0, (short) 0, SessionInfo.pushToken, flag, "", this.scene, "", "");
		busiData = JceCodec.encodeStruct(req);
		// 若busiData为空,则以一个空格字节代替
		if (busiData.length == 0) {
			byte blank = (byte) 0x20;
			byte[] tempBusiData = { blank };
			busiData = tempBusiData;
		}
		return busiData;
	}

}
