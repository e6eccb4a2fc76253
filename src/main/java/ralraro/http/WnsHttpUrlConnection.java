/*
 * Emulates an HttpURLConnection over a WNS transfer. Request headers and body are collected in
 * memory, turned into raw HTTP/1.1 bytes by buildRequest, and sent with the third-party WnsService
 * when getInputStream is first called. The calling thread then waits on lock until
 * TransferCallback stores the result, parses the reply's header block with parseHeaders and
 * notifies it, or until the wait times out. The requested flag makes that exchange happen once,
 * and each response accessor first calls ensureResponse, so asking for a header or a length also
 * triggers the request. The response code and message come from the transfer result, not from a
 * parsed status line.
 */
package ralraro.http;

import android.text.TextUtils;
import android.util.Pair;

import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.client.log.WnsClientLog;

import ralraro.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.util.ByteArrayBuffer;

public class WnsHttpUrlConnection extends HttpURLConnection 
{

	/**
	 * Field name to its list of values, in the order they were added; read by buildRequest.
	 */
	private HashMap requestHeaders = null;
	/**
	 * Response field name to its values; stays null until a successful reply is parsed, and
	 * lookups are case-sensitive.
	 */
	private HashMap responseHeaders = null;
	/**
	 * Written by the callback thread, hence volatile; null when the reply failed or had no body.
	 */
	volatile InputStream inputStream = null;
	private RequestBodyBuffer requestBuffer = null;
	/**
	 * Set before sending, so a failed attempt is never retried.
	 */
	private volatile boolean requested = false;
	/**
	 * Monitor that the requesting thread waits on and TransferCallback notifies.
	 */
	final Object lock = new Object();
	IWnsResult.IWnsTransferResult transferResult = null;
	/**
	 * -1 until a successful reply sets it; 0 when no header terminator was found.
	 */
	int contentLength = -1;
	/**
	 * Each accepted response header as a key/value pair in arrival order, duplicates kept, for
	 * index-based lookups.
	 */
	private List headerPairs = null;
	
	WnsHttpUrlConnection(URL url)
	{
		super(url);
		requestHeaders = new HashMap();
		requestBuffer = new RequestBodyBuffer();
	}
		
	/**
	 * Holds the request body in memory, with an initial capacity of 512 KiB; nothing is sent until
	 * getInputStream.
	 */
	private class RequestBodyBuffer extends OutputStream
	{
		private ByteArrayBuffer buffer = new ByteArrayBuffer(512 * 1024);

		public byte[] toBytes()
		{
			int length = buffer.length();
			// Null for an empty body, so concat returns the header bytes alone.
			return length > 0 ? buffer.toByteArray() : null;
		}
		
		@Override
		public void write(int oneByte)
		{
			buffer.append(oneByte);
		}
	}
	
	/**
	 * 作用是将参数中的两个byte[]拼接起来后返回
	 * 如果有一个为null则返回另外一个
	 * 如果两个都为null则返回null
	 */
	private static byte[] concat(byte[] buffer1, byte[] buffer2)
	{
		if(buffer1 == null)
		{
			return buffer2;
		}
		if(buffer2 == null)
		{
			return buffer1;
		}
		
		byte[] bytes = new byte[buffer1.length + buffer2.length];
		System.arraycopy(buffer1, 0, bytes, 0, buffer1.length);
		System.arraycopy(buffer2, 0, bytes, buffer1.length, buffer2.length);
		return bytes;
	}
	
	private String getCmd()
	{
		// Host plus path, without scheme, port or query: host h and path /x/y give h/x/y.
		URL url = getURL();
		String cmd = url.getHost() + url.getPath();
		Logger.info("WnsHttpUrlConnection", "get cmd from url, cmd = " + cmd);
		return cmd;
	}
	
	/**
	 * 确定响应已经请求到了
	 */
	private void ensureResponse()
	{
		// Only the first call sends; an IOException is logged and swallowed, leaving the response
		// fields at their defaults.
		if(!requested)
		{
			try
			{
				this.getInputStream();
			}
			catch (IOException e)
			{
				WnsClientLog.e("WnsHttpUrlConnection", "getInputStream exception:" + e.getMessage());
			}
		}
	}
	
	/**
	 * 解析响应里面的headers部分
	 * 响应的headers部分是\r\n\r\n结尾的
	 */
	public int parseHeaders(byte[] buffer)
	{
		// Returns the offset of the first body byte, just past the blank line, or 0 if no blank
		// line occurs. Example: "A: b\r\n\r\nxy" yields the pair A=b and returns 8, leaving a
		// 2-byte body.
		if(buffer != null)
		{
			responseHeaders = new HashMap();
			headerPairs = new ArrayList();
			int crlfCrlfPosition = 0;
			int position = -1;
			for(int i = 0; i < buffer.length; i++)
			{
				if(buffer[i] == '\n' && i - 1 >= 0 && buffer[i - 1] == '\r')
				{
					String theLine = null;
					// position holds the previous \n, so the line spans position+1 through i and
					// keeps its \r\n.
					if(i > position + 1)
					{
						theLine = new String(buffer, position + 1, i - position);
						if(!TextUtils.isEmpty(theLine))
						{
							int splitPosition = theLine.indexOf(":");
							// Lines without a colon, such as a status line, are not recorded.
							if(splitPosition >= 0)
							{
								String kkey = theLine.substring(0, splitPosition).trim();
								String value = theLine.substring(splitPosition + 1);
								// The value still ends in \r\n; stripping and trimming it leaves
								// the text, and a value with nothing else makes the header
								// skipped.
								if(value.length() <= 2)
								{
									value = null;
								}
								else
								{
									value = value.substring(0, value.length() - 2).trim();
								}
								if(!TextUtils.isEmpty(kkey) && !TextUtils.isEmpty(value))
								{
									// Repeated keys accumulate their values in order.
									if(!responseHeaders.containsKey(kkey))
									{
										List values = new ArrayList();
										values.add(value);
										responseHeaders.put(kkey, values);
									}
									else
									{
										List values = (List)responseHeaders.get(kkey);
										values.add(value);
										responseHeaders.put(kkey, values);
									}
									
									headerPairs.add(new Pair(kkey, value));
								}
							}
						}
					}
					
					// A line that is only \r\n is the blank line that ends the header block.
					if("\r\n".equals(theLine))
					{
						crlfCrlfPosition = i + 1;
						break;
					}
									
					position = i;
				}
			}
			
			return crlfCrlfPosition;
		}
		
		return 0;
	}
	

	protected String getRequestPath()
	{
		// getFile keeps the query, so /a?b=1 is sent as is; an empty path becomes /.
		String path = url.getFile();
		return (path == null || path.length() == 0) ? "/" : path;
	}
	
	@Override
	public void setRequestProperty(String field, String newValue)
	{
		// Null names or values are ignored; otherwise earlier values are dropped so exactly one
		// remains.
		if(field == null || newValue == null)
		{
			return;
		}

		requestHeaders.remove(field);
		addRequestProperty(field, newValue);
	}
	
	@Override
	public void addRequestProperty(String field, String newValue)
	{
		if(field == null || newValue == null)
		{
			return;
		}

		List requestValues = null;
		// Appending keeps repeated fields as separate header lines, in call order.
		if(requestHeaders.containsKey(field))
		{
			requestValues = (List)requestHeaders.get(field);
			requestValues.add(newValue);
		}
		else
		{
			requestValues = new ArrayList();			
			requestValues.add(newValue);
		}
		
		requestHeaders.put(field, requestValues);
	}
	
	public byte[] buildRequest()
	{
		int bodyLen = 0;
		byte[] body = null;		
		// Only POST sends the buffered body; any other method ignores what was written to
		// getOutputStream.
		if("POST".equals(getRequestMethod()))
		{
			body = requestBuffer.toBytes();
			bodyLen = body != null ? body.length : 0;
		}

		if(bodyLen > 0)
		{
			// Recording the length in fixedContentLength makes the header loop and the fallback
			// below emit it.
			super.fixedContentLength = bodyLen;
		}
		
		StringBuilder sb = new StringBuilder(512 + bodyLen);
		sb.append(getRequestMethod());
		sb.append(' ');
		sb.append(getRequestPath());
		sb.append(' ');
		sb.append("HTTP/1.1\r\n");
				
		boolean hasContentLength = false;
        Iterator iterator = requestHeaders.entrySet().iterator();
		while(iterator.hasNext())
		{
			Entry entry = (Entry) iterator.next();
			String key = (String)entry.getKey();
			if(TextUtils.isEmpty(key))
			{
				continue;
			}
			
			String keyLower = key.toLowerCase();
			// This header is left out of the serialized request.
			if("wns-http-reqcmd".toLowerCase().equals(keyLower))
			{
				continue;
			}
						
			List value = (List) entry.getValue();
			if(value == null)
			{
				continue;
			}
			
			for (String v : (List<String>)value) 
			{
				sb.append(key);
				
				if(keyLower.equals("Content-Length".toLowerCase()))
				{
					hasContentLength = true;
					// A caller-supplied Content-Length is replaced by the fixed length when one is
					// set.
					if(super.fixedContentLength >= 0)
					{
						v = String.valueOf(super.fixedContentLength);
					}
				}
				
				if (v != null)
				{
					sb.append(": ").append(v);
				}
				sb.append("\r\n");
			}
		}
		
		// Adds Content-Length when the caller gave none: a 42-byte POST body yields
		// "Content-Length: 42".
		if(super.fixedContentLength >= 0 && !hasContentLength)
		{
			sb.append("Content-Length: ");
			
			sb.append(String.valueOf(super.fixedContentLength));
			sb.append("\r\n");
		}
		
		// Takes User-Agent from the http.agent system property only when the caller set none and
		// the property is non-empty.
		if(getRequestProperty("User-Agent") == null)
		{
			String agent = System.getProperty("http.agent");
			if(!TextUtils.isEmpty(agent))
			{
				sb.append("User-Agent: ").append(agent).append("\r\n");
			}
		}
		
	    if (getRequestProperty("Host") == null) 
	    {
	    	sb.append("Host: ");
	        sb.append(url.getHost());
	        int port = url.getPort();
	        // An absent port (-1) or 80 is omitted, while port 8080 gives "Host: h:8080".
	        if (port > 0 && port != 80) {
	        	sb.append(':');
	        	sb.append(Integer.toString(port));
	        }
	        sb.append("\r\n");
	    }
		
		// The blank line ends the header block.
		sb.append("\r\n");
		try 
		{
			String headers = sb.toString();
			WnsClientLog.v("WnsHttpUrlConnection", "header string is : \n" + headers + ";\nbody is:\n" + (bodyLen > 0 ? new String(body, 0, Math.min(100, bodyLen)) : ""));
			// Headers are encoded as ISO-8859-1 and followed directly by the raw body bytes.
			return concat(headers.getBytes("ISO8859_1"), body);
		}
		catch (UnsupportedEncodingException e)
		{
			WnsClientLog.e("WnsHttpUrlConnection", "create request exception:" + e.getMessage());
			return null;
		}
	}

	/**
	 * The request is sent lazily by getInputStream, so connect and disconnect do nothing.
	 */
	@Override
	public void connect() 
	{
	}

	@Override
	public void disconnect() 
	{
	}
	
	@Override
	public int getContentLength() 
	{
		// Triggers the request if needed; the value stays -1 after a failed transfer.
		ensureResponse();
        return contentLength;
	}
	
	@Override
	public String getHeaderField(int pos) 
	{
		ensureResponse();
		// Indexes follow the arrival order of parsed headers; an index out of range, or no reply,
		// gives null.
		if(headerPairs != null && pos >= 0 && pos < headerPairs.size())
		{
			return (String)((Pair)headerPairs.get(pos)).second;
		}
		
		return null;
	}
	
	@Override
	public String getHeaderField(String key) 
	{
		ensureResponse();
		// responseHeaders is null until a reply has been parsed.
		if(responseHeaders != null && responseHeaders.containsKey(key))
		{
			return (String)((List)responseHeaders.get(key)).get(0);
		}
		
		return null;
	}
	
	@Override
	public String getHeaderFieldKey(int pos)
	{
		ensureResponse();
		if(headerPairs != null && pos >= 0 && pos < headerPairs.size())
		{
			return (String)((Pair)headerPairs.get(pos)).first;
		}
		
		return null;
	}
	
	@Override
	public Map getHeaderFields() 
	{
		// Returns the internal map itself, which is null when no successful reply was parsed.
		ensureResponse();
		return responseHeaders;
	}
	
	@Override
	public synchronized InputStream getInputStream() throws IOException
	{
		synchronized(lock)
		{
			// Later calls return the stored outcome, including the failure of an earlier attempt.
			if(requested)			
			{
				return responseStream();
			}
			
			// Marked before sending, so a build failure or a timeout also ends further attempts.
			requested = true;
			
			WnsService wnsService = WnsClientFactory.getThirdPartyWnsService();
			String cmd = getCmd();
			// 单位是毫秒
			int connectTimeout = getConnectTimeout();
			int readTimeout = getReadTimeout();
			int timeout = connectTimeout + readTimeout;
			// A zero or negative total falls back to 60000 ms; with it the wait below lasts at
			// most 90000 ms.
			timeout = timeout > 0 ? timeout : 60 * 1000;
			byte[] buffer = buildRequest();
			if(buffer == null)
			{
				WnsClientLog.e("WnsHttpUrlConnection", "createRequest buffer is null");
				throw new IOException("createRequest buffer is null");
			}
			// sendRequest runs while this thread holds lock, so a callback on another thread
			// cannot notify until the wait below releases the monitor.
			int taskId = wnsService.sendRequest(cmd, timeout, buffer, new TransferCallback(this, cmd));
			try 
			{
				WnsClientLog.v("WnsHttpUrlConnection", "waiting for lock begin...");
				// 等待时间比请求超时时间多30秒
				lock.wait(timeout + 30 * 1000);
				WnsClientLog.v("WnsHttpUrlConnection", "waiting for lock end...");
				// Cancels the task whether the wait ended by notify or by timeout.
				wnsService.cancelRequest(taskId);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				// The interrupt is surfaced as an IOException that wraps it.
				throw new IOException(e);
			}

			// After a timeout with no callback, transferResult is still null and responseStream
			// throws.
			return responseStream();
		}
	}

	/**
	 * The reply's body, on the first call and on each later one; a transfer that got no reply or
	 * failed is an IOException, as a failed connection's is.
	 */
	private InputStream responseStream() throws IOException
	{
		if (transferResult == null || transferResult.getWnsCode() != 0)
		{
			throw new IOException("transfer failed: " + (transferResult == null ? "no reply" : transferResult.getErrMsg()));
		}
		// May be null after success when the reply had no body after its headers.
		return inputStream;
	}
	
	@Override
	public OutputStream getOutputStream() 
	{
		return requestBuffer;
	}
	
	@Override
    public String getRequestMethod() 
	{
		// GET with doOutput becomes POST, and the field keeps the new method for later calls.
		if("GET".equals(method) && getDoOutput())
		{
			method = "POST";
		}
		
        return method;
    }
	
	@Override
	public String getRequestProperty(String field) 
	{
		if (field != null && requestHeaders.containsKey(field))
		{
			// Returns only the first value of a repeated field.
			return (String) ((List)requestHeaders.get(field)).get(0);
		}
		
        return null;
	}
	
	@Override
    public int getResponseCode() throws IOException
	{
		getInputStream();
		// The code is the transfer's business code; getInputStream has already thrown for any
		// failed transfer.
		return transferResult != null ? transferResult.getBizCode() : -1;
    }
	
	@Override
	public String getResponseMessage() throws IOException
	{
		getInputStream();
		return transferResult != null ? transferResult.getErrMsg() : null;
	}
	
	@Override
	public boolean usingProxy()
	{
		return false;
	}

	public static class ResponseBodyStream extends InputStream
	{
		private byte[] data = null;
		private int position = 0;
		
		public ResponseBodyStream(byte[] data)
		{
			this.data = data;
		}
		
		@Override
		public int read()
		{
			if(data == null)
			{
				return 0;
			}
			
			// Returns bytes as 0 to 255, and -1 once all have been read.
			return position < data.length ? data[position++] & 0xFF : -1;
		}
	}
}
