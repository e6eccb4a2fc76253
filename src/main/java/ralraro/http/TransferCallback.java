/*
 * Receives the WNS transfer result for one WnsHttpUrlConnection request and stores it on the
 * connection. It splits the reply into headers (via parseHeaders) and body, then wakes the thread
 * waiting in getInputStream.
 */
package ralraro.http;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.log.WnsClientLog;

class TransferCallback implements IWnsCallback.WnsTransferCallback
{
	final WnsHttpUrlConnection connection;
	final String cmd;
	
	TransferCallback(WnsHttpUrlConnection connection, String cmd)
	{
		this.connection = connection;
		this.cmd = cmd;
	}
	
	@Override
	public void onTransferFinished(IWnsResult.IWnsTransferResult result)
	{
		try
		{
			// Stored first so the waiting thread can judge success even when there is no body.
			connection.transferResult = result;
			int wnsCode = result.getWnsCode();
			WnsClientLog.i("WnsHttpUrlConnection","***   WNS_HTTP Response  cmd=" + cmd + " wnsCode:"+wnsCode+" bizCode:"+result.getBizCode()+" msg:"+result.getErrMsg()+"   ***");
			if(wnsCode == 0)
			{
				byte[] buffer = result.getBusiBuffer();
				int offset = connection.parseHeaders(buffer);
				// Example: a 10-byte buffer whose headers end at offset 8 leaves a 2-byte body.
				int contentLength = buffer.length - offset;
				// An offset of 0 means no blank line ended the headers, so no body is taken.
				if(offset == 0)
				{
					contentLength = 0;
				}
				
				connection.contentLength = contentLength;
				byte[] body = null;
				if(contentLength > 0)
				{
					body = new byte[contentLength];
					System.arraycopy(buffer, offset, body, 0, contentLength);
					
					connection.inputStream = new WnsHttpUrlConnection.ResponseBodyStream(body);
				}
				else
				{
					connection.inputStream = null;
				}
			}
			else
			{
				connection.inputStream = null;
			}
		}
		finally
		{
			// Notifying in finally wakes the waiting thread even if parsing throws, so it does not
			// sit out the full timeout.
			WnsClientLog.v("WnsHttpUrlConnection", "releasing lock begin...");
			synchronized(connection.lock)
			{
				connection.lock.notify();
			}
			WnsClientLog.v("WnsHttpUrlConnection", "releasing lock end...");
		}
	}
}
