/*
 * Sends a bind request whose business body is empty, so only the command, account and timeout
 * travel in the packet. Each stage writes to the per-sequence diagnostics log: construction
 * records the seq, command and timeout, a failure or reply appends its result, and every call to
 * getDescription appends the description again. The callback, if set, gets the error details or a
 * success with no payload.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.log.Logger;
import ralraro.log.NetworkDiagnostics;

/**
 * 上传Uid包 传送信息到服务器
 * 
 * 
 */
public class BindUidRequest extends RequestBase {

	public BindUidRequest(long seqNo, String account, String cmd, int timeout) {
		super(seqNo);
		this.setCommand(cmd);
		this.account = account;
		this.setTimeout(timeout);
		NetworkDiagnostics.getInstance().appendLog(this.getSeqNo(),
				"seq=" + this.getSeqNo() + ",cmd=" + cmd + ",timeout=" + this.timeout + ",",
				true);
	}

	@Override
	void onError(final int errCode, String errMsg) {
		Logger.error("BindUidRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
				+ "BindUidRequest Request Failed errCode = " + errCode + ", cmd=" + this.getCommand());
		NetworkDiagnostics.getInstance().appendLog(
				getSeqNo(),
				", Result[requestFailed errCode =" + errCode + ", errMsg="
						+ errMsg + "]");
		if (callback != null) {
			callback.onError(getRequestId(), errCode, errMsg);
		}
	}

	@Override
	void onResponse(final QmfDownstream downStream) {
		if (downStream != null) {
			Logger.info("BindUidRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
					+ "BindUidRequest Success  ,cmd=" + this.getCommand());
			NetworkDiagnostics
					.getInstance()
					.appendLog(
							getSeqNo(),
							", Result[WnsCode=" + downStream.wnsCode
									+ ", bizCode=" + downStream.bizCode
									+ ",errMs=" + downStream.errMsg
									+ "]");
			if (callback != null) {
				// Success carries no data, only code 0 and a null payload. A null downStream
				// produces neither a log line nor a callback.
				callback.onResponse(getRequestId(), 0, null, false);
			}
		}
	}

	@Override
	byte[] buildBusiData() {
		Logger.info("BindUidRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
				+ "BindUidRequest buildBusiData ,cmd=" + this.getCommand());
		// The body is an empty array, not null.
		return new byte[0];
	}

	@Override
	public String getDescription() {
		String desc = super.getDescription();
		NetworkDiagnostics.getInstance().appendLog(getSeqNo(), desc);
		return desc;
	}

}
