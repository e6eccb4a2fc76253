/*
 * Sends a fixed ping packet instead of an encoded request. Replies are ignored. Failures are
 * logged with the message for the code and then passed to the callback.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.log.Logger;

import com.tencent.wns.client.data.WnsError;

public class PingRequest extends RequestBase {

	public PingRequest(long seqNo) {
		super(seqNo);
		setCommand("wnscloud.ping");
	}

	@Override
	void onError(int errCode, String errMsg) {
		Logger.error("PingRequest", String.format("[S:%d] ", getSeqNo()) + String.format("[C:%s] ", getCommand())
				+ "requestFailed errCode = " + errCode + WnsError.getErrorMessage(errCode));
		if (callback != null) {
			callback.onError(getRequestId(), errCode, errMsg);
		}
	}

	@Override
	void onResponse(QmfDownstream downStream) {

	}

	@Override
	byte[] buildBusiData() {
		return null;
	}

    /**
     * This override replaces packet building entirely. seqNo and test are ignored, and each call
     * returns a new 32-byte array with the same content.
     */
    @Override
    public byte[] buildPacket(long seqNo, boolean test) {
        // 固定的32字节ping包，以“wns”魔数开头
        return new byte[]{119, 110, 115, 0, 0, 0, 0, 32, 2, 0, 0, 0, 1, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0};
    }

}
