/*
 * Builds Apache HttpClient instances whose plain http scheme runs over a WNS socket factory, and
 * turns URL strings into URL objects. createClient fixes timeouts and protocol settings, registers
 * the http and https schemes, picks a ThreadSafeConnPool or a ThreadSafeClientConnManager from
 * HttpClientOptions, and wraps the manager in a WnsHttpClient.
 */
package ralraro.http;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.wns.client.inte.WnsClientFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import ralraro.client.WnsHttpClient;
import ralraro.transport.WnsSocketFactory;

public class HttpClientFactory {
	private static final HttpClientOptions defaultOptions = new HttpClientOptions();

	public static URL toUrl(String urlStr) throws MalformedURLException {
		URL url = null;
		if (!TextUtils.isEmpty(urlStr)) {
			if (urlStr.startsWith("https://"))
				url = new URL(urlStr);
			else
				url = new URL(null, urlStr, WnsUrlStreamHandler.getInstance());
		}
		return url;
	}

	public static HttpClient createClient() {
		return createClient(null);
	}

	public static HttpClient createClient(HttpClientOptions params) {
		if (params == null) {
			params = defaultOptions;
		}
		// These settings are the same for every client: stale checks off, a 20000 ms connect
		// timeout, a 45000 ms read timeout, TCP_NODELAY on, 8192-byte buffers and HTTP/1.1.
		BasicHttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSoTimeout(httpParams, 45000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// A failure here is only logged. If createSocketFactory throws, https is not registered
		// either, because it comes second, and the client is still built.
		try {
			Scheme httpScheme = new Scheme("http", createSocketFactory(), 80);
			schemeRegistry.register(httpScheme);
			Scheme httpsScheme = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
			schemeRegistry.register(httpsScheme);
		} catch (Throwable ex) {
			Log.e("download", "", ex);
		}

		ClientConnectionManager clientConnectionManager = null;
		if (params.useConnectionPool) {
			ThreadSafeConnPool connManager = new ThreadSafeConnPool(schemeRegistry,
					params.idleTimeout, params.timeUnit);
			// A limit of zero or below, such as the -1 default, leaves the pool's own limit in
			// place.
			if (params.maxTotal > 0)
				connManager.setMaxTotal(params.maxTotal);
			if (params.maxPerRoute > 0)
				connManager.setMaxPerRoute(params.maxPerRoute);
			clientConnectionManager = connManager;
		} else {
			clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		}
		WnsHttpClient client = new WnsHttpClient(clientConnectionManager, httpParams);
		// The planner takes its scheme registry from the chosen manager, so both branches route
		// through the schemes registered above.
		client.setRoutePlanner(new DefaultHttpRoutePlanner(clientConnectionManager
				.getSchemeRegistry()));
		return client;
	}

	public static SocketFactory createSocketFactory() {
		return new WnsSocketFactory(WnsClientFactory.getThirdPartyWnsService());
	}

	/**
	 * With the defaults no pool is used, so createClient(null) gets a ThreadSafeClientConnManager.
	 * idleTimeout and timeUnit only reach ThreadSafeConnPool.
	 */
	public static final class HttpClientOptions {
		public boolean useConnectionPool = false;
		public long idleTimeout = -1L;
		public TimeUnit timeUnit = TimeUnit.SECONDS;
		public int maxPerRoute = -1;
		public int maxTotal = -1;
	}
}
