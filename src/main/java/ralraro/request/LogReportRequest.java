/*
 * Uploads a prepared report as the raw request body. Errors and replies are only logged, and no
 * callback is invoked either way.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.log.Logger;

/**
 * 
 * 上传统计包
 * 
 */
public class LogReportRequest extends RequestBase {

	byte[]	reportData	= null;

	/**
	 * The data array is kept as given and sent unchanged by buildBusiData.
	 */
	public LogReportRequest(long seqNo, byte[] data, boolean logEnabled, boolean isMobileMoniter) {
		super(seqNo);
		setLogEnabled(logEnabled);
		this.setCommand("wnscloud.reportlog");
		this.reportData = data;
	}

	@Override
	void onError(int errCode, String errMsg) {
		Logger.error("LogReportRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo())
				+ "LogReportRequest Failed errCode = " + errCode);
	}

	@Override
	void onResponse(QmfDownstream downStream) {
		// downStream is not inspected, so an empty or null reply still logs success.
		Logger.info("LogReportRequest", String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", getSeqNo()) + "LogReportRequest success");
	}

	@Override
	byte[] buildBusiData() {
		return reportData;
	}

}
