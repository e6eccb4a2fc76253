/*
 * Receives decoded log-upload requests together with their push id.
 */
package ralraro.push;

import QMF_LOG.WnsCmdLogUploadReq;

public abstract interface LogUploadCallback {
	public abstract boolean deliverLogUpload(long pushId, WnsCmdLogUploadReq req);
}
