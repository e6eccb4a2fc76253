/*
 * URL stream handler whose connections are WnsHttpUrlConnection objects, reachable through a
 * shared instance held by WnsUrlStreamHandlerFactory.
 */
package ralraro.http;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class WnsUrlStreamHandler  extends URLStreamHandler
{

	WnsUrlStreamHandler()
	{
	}
	
	private static final com.tencent.base.util.Singleton instanceHolder = new WnsUrlStreamHandlerFactory();
	
	public static WnsUrlStreamHandler getInstance()
	{
		return (WnsUrlStreamHandler)instanceHolder.get();
	}
	
	protected int getDefaultPort()
	{
		return super.getDefaultPort();
	}
	
	@Override
	protected URLConnection openConnection(URL url)
	{
		// Nothing is sent here; the request goes out on getInputStream.
		return new WnsHttpUrlConnection(url);
	}
}
