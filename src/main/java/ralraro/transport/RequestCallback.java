/*
 * Receives the outcome of one request sent by a WnsSocket and turns it into the bytes that
 * socket's response stream gives the HTTP reader: the business data on success, otherwise a
 * synthetic error response carrying the code.
 */
package ralraro.transport;

import ralraro.log.Logger;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.log.WnsClientLog;

class RequestCallback implements IWnsCallback.WnsTransferCallback{

	final WnsSocket.RequestOutputStream owner;
	RequestCallback(WnsSocket.RequestOutputStream owner) {
		this.owner = owner;
	}

	@Override
	public void onTransferFinished(IWnsResult.IWnsTransferResult result) {
		int wnsCode = result.getWnsCode();
		
		WnsClientLog.i("WnsSocket", 
				"***   WNS_HTTP Response "
								+ " cmd="+owner.socket().reqCmd
								+ " wnsCode:"+wnsCode
								+ " bizCode:"+result.getBizCode()
								+ " msg:"+result.getErrMsg()+"   ***");
		
		byte[] data = result.getBusiBuffer();

		// Example: code 0 with a null or zero-length buffer becomes 601, so the reader gets an
		// error response instead of an empty body.
		if (wnsCode == 0
				&& (data == null || data.length == 0)) {
			// a successful transfer without business data is reported as error 601
			Logger.error("WnsSocket", "wns rsp bizbuf is empty, so reset resultCode = " + 601);
			wnsCode = 601;
		}
		
		if (wnsCode == 0) {
			// setData also releases any reader blocked in ResponseInputStream.read.
			owner.socket().responseStream.setData(data);
		} else {
			String httpRspStr = owner.socket().buildErrorResponse(wnsCode);
			owner.socket().responseStream.setData(httpRspStr.getBytes());
		}
	}

}
