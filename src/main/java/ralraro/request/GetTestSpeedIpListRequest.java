/*
 * Asks the server for the IP list used for speed tests, for one access type chosen by the caller.
 * buildBusiData wraps ipType in the request struct, and onResponse decodes the reply body and
 * hands its ipList to the callback.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import LANRITIX.WnsCmdGetTestSpeedIpListReq;
import LANRITIX.WnsCmdGetTestSpeedIpListRsp;

import ralraro.config.AccessType;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;

/**
 * 获取测速IP请求包
 * 
 * 
 */
public class GetTestSpeedIpListRequest extends RequestBase {

	/**
	 * Defaults to the Unknown access type, and the constructor always overwrites it.
	 */
	byte	ipType	= AccessType.Unknown.value();

	public GetTestSpeedIpListRequest(long seqNo, byte _ipType) {
		super(seqNo);
		this.ipType = _ipType;
		this.setCommand("wnscloud.gettestip");
	}

	@Override
	void onError(int errCode, String errMsg) {
		Logger.error(
				"GetTestSpeedIpListRequest",
				String.format("[Session No:%d] ", sessionNo)
						+ String.format("[S:%d] ", getSeqNo())
						+ "GetTestSpeedIpListRequest Failed errCode= "
						+ errCode);
		if (callback != null) {
			callback.onError(getRequestId(), errCode, errMsg);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	void onResponse(QmfDownstream downStream) {
		// An absent or empty body ends here silently, with no log and no callback, so the caller
		// is never notified.
		if (downStream != null
				&& (downStream.busiBuff != null && downStream.busiBuff.length > 0)) {
			Logger.info(
					"GetTestSpeedIpListRequest",
					String.format("[Session No:%d] ", sessionNo)
							+ String.format("[S:%d] ", getSeqNo())
							+ "GetTestSpeedIpListRequest Success");
			WnsCmdGetTestSpeedIpListRsp rsp = JceCodec.decodeStruct(
					WnsCmdGetTestSpeedIpListRsp.class, downStream.busiBuff);
			if (rsp == null) {
				Logger.error(
						"GetTestSpeedIpListRequest",
						String.format("[Session No:%d] ", sessionNo)
								+ String.format("[S:%d] ", getSeqNo())
								+ "WnsCmdGetTestSpeedIpListRsp is null");
				// A body that fails to decode is only logged, and the callback is not called in
				// this case either.
				return;
			}

			if (callback != null) {
				callback.onResponse(getRequestId(), 0, rsp.ipList, false);
			}
		}

	}

	@Override
	byte[] buildBusiData() {
		WnsCmdGetTestSpeedIpListReq req = new WnsCmdGetTestSpeedIpListReq(
				ipType);
		return JceCodec.encodeStruct(req);
	}

}
