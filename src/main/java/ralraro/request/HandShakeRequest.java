/*
 * Builds and handles the handshake, which sends a redirect flag plus connection-manager info (IP
 * principle, APN type, background state) under a fixed-key cryptor. On a reply, the callback gets
 * the raw downstream first. The reply body is then decoded to decide whether the report says
 * redirect, naming the first IP and port. On failure the callback hears first and the error is
 * reported afterwards; code 526 also drops the connection.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import LANRITIX.SdkConnMgrInfo;
import LANRITIX.WnsCmdHandShakeReq;
import LANRITIX.WnsCmdHandShakeRsp;
import LANRITIX.WnsIpInfo;

import ralraro.buffer.ByteUtils;
import ralraro.config.AccessType;
import ralraro.stat.ConnectionManager;
import ralraro.crypt.BaseCryptor;
import ralraro.crypt.FixedKeyCryptor;
import ralraro.log.Logger;
import ralraro.packet.JceCodec;

/**
 * 握手包，主要登记wns状态信息
 * 
 * 
 */

public class HandShakeRequest extends RequestBase {
	/**
	 * Sent as byte 1 when true and as 0 when false.
	 */
	boolean	needRedirect		= false;
	/**
	 * These defaults are replaced by the constructor, which sets every field from its arguments.
	 */
	private byte ipPrinciple        = 4;
	private byte apnType            = AccessType.Unknown.value();
	private byte isBackground        = 0;
	
	public HandShakeRequest(long seqNo, boolean needRedirect,
			ResponseCallback callback, byte _ipPrinciple, byte _apnType, byte _isBackground) {
		super(seqNo);
		this.setCommand("wnscloud.handshake");
		this.setCallback(callback);
		this.needRedirect = needRedirect;
        this.ipPrinciple = _ipPrinciple;
        this.apnType = _apnType;
        this.isBackground = _isBackground;
	}

	@Override
	protected BaseCryptor createStrategy() {
        return new FixedKeyCryptor();
    }
	
	@Override
	void onError(final int errCode, String errMsg) {
		Logger.error("HandShakeRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
				+ "HandShakeRequest Failed errCode = " + errCode);
		if (callback != null) {
		    callback.onError(getRequestId(), errCode, errMsg);
		}
		
		// Only code 526 adds the pending codec error to the report and resets and then closes the
		// connection. Other codes are reported alone.
		if (errCode == 526) {
			report("wnscloud.internal.handshake", errCode, "no need redirect current errMessage = " + JceCodec.takePendingError());
			ConnectionManager.getInstance().resetConnection();
			ConnectionManager.getInstance().closeConnection();
		} else {
			report("wnscloud.internal.handshake", errCode, "no need redirect");	
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	void onResponse(QmfDownstream downStream) {
		if (downStream != null) {
			Logger.info("HandShakeRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
					+ "HandShakeRequest success");
			if (callback != null) {
			    callback.onResponse(getRequestId(), 0, downStream, false);
			}
			
			if (downStream.busiBuff != null && downStream.busiBuff.length > 0) {
				WnsCmdHandShakeRsp rsp = JceCodec.decodeStruct(WnsCmdHandShakeRsp.class, downStream.busiBuff);
				// Only the first entry of ipList appears in the report. An empty list, an
				// undecodable body or an empty body all report no redirect.
				if (rsp != null && rsp.ipList != null && rsp.ipList.size() > 0) {
					WnsIpInfo ipInfo = rsp.ipList.get(0);
					// The int address is turned into bytes and printed as unsigned values.
					this.report("wnscloud.internal.handshake", downStream, "need redirect ip = " + ByteUtils.bytesToUnsignedString(ByteUtils.intToBytes(ipInfo.ipAddress)) + ",port = " + ipInfo.port);
				} else {
					this.report("wnscloud.internal.handshake", downStream, "no need redirect");
				}
			} else {
				this.report("wnscloud.internal.handshake", downStream, "no need redirect");
			}
		}
	}

	@Override
	byte[] buildBusiData() {
		Logger.info("HandShakeRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
				+ "getBusiData needRedirect = " + needRedirect 
				+ ",ipPrinciple = " + this.ipPrinciple
				+ ",apnType =" + this.apnType
				+ ",isBackground = " + this.isBackground);
		WnsCmdHandShakeReq req = new WnsCmdHandShakeReq(needRedirect ? (byte) 1 : 0, new SdkConnMgrInfo(this.ipPrinciple, this.apnType, this.isBackground));
		return JceCodec.encodeStruct(req);
	}

}
