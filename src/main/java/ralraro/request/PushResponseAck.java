/*
 * Acknowledges a received push with a one-way request. The constructor marks it as needing no
 * response, and the body carries the push's timestamp and content, the ack flag and the push
 * token. Errors and replies are only logged.
 */
package ralraro.request;

import PUSHAPI.PushRsp;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.log.Logger;
import ralraro.packet.JceCodec;

/**
 * 
 * 推送回应包
 * 
 */
public class PushResponseAck extends RequestBase {

	String		pushToken	= null;
	boolean		ackFlag		= false;
	AckInfo		ackInfo		= null;

	public PushResponseAck(long seqNo, AckInfo ackInfo, String pushToken, boolean ackFlag) {
		super(seqNo);
		setNeedResponse(false);
		this.setCommand("wnscloud.pushrsp");

		this.ackInfo = ackInfo;
		this.ackFlag = ackFlag;
		this.pushToken = pushToken;
	}

	@Override
	void onError(int errCode, String errMsg) {
		Logger.error("PushResponseAck", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo()) + "requestFailed errCode = "
				+ errCode);
	}

	@Override
	void onResponse(QmfDownstream downStream) {
		Logger.info("PushResponseAck", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo()) + "requestSuccess");
	}

	@Override
	byte[] buildBusiData() {
		// ackInfo must be non-null here. ackFlag is sent as byte 1 or 0.
		PushRsp rsp = new PushRsp(ackInfo.timestamp, ackInfo.content, (byte) (ackFlag ? 1 : 0), pushToken);
		return JceCodec.encodeStruct(rsp);
	}

	/**
	 * Holds the timestamp and content of the push being acknowledged. The outer class reads its
	 * private fields directly.
	 */
	public static class AckInfo {
		private long	timestamp	= 0L;
		private String	content		= "";

		public AckInfo(long timestamp, String content) {
			this.setTimestamp(timestamp);
			this.setContent(content);
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
