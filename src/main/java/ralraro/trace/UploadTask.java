/*
 * Runnable that uploads one already existing file through WnsUploader.uploadFile and, when a
 * listener is set, passes it the boolean outcome.
 */
package ralraro.trace;

import java.io.File;

/**
 * 异步上传文件，包含回调方法onResult（boolean）
 */
final class UploadTask implements Runnable {
	final long uin;
	final String server;
	final File file;
	final String reportType;
	final String sessionId;
	final UploadCallback listener;
	final String extra;
	final String appKey;
	/**
	 * appKey comes before extra here, while uploadFile expects extra before appKey; run passes
	 * them in the order uploadFile needs.
	 */
	UploadTask(long uin,String server,File file,String reportType,String sessionId,
			String appKey,		String extra, UploadCallback listener) {
		this.uin=uin;
		this.server=server;
		this.file = file;
		this.reportType=reportType;
		this.sessionId=sessionId;
		this.listener=listener;
		this.extra=extra;
		this.appKey=appKey;
	}

	@Override
	public void run() {
		// batchId 0 makes uploadFile use the current time in seconds; the tag is sent empty.
		boolean result = WnsUploader.uploadFile(uin, server, file, reportType, sessionId, extra, appKey,0,"");
		if (null != listener) {
			listener.onResult(result);
		}
	}
}
