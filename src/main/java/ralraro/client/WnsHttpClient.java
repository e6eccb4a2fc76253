package ralraro.client;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client HttpClientFactory builds: httpclient's default client over the connection
 * manager given (plain http going through the WNS socket factory).
 */
@SuppressWarnings("deprecation")
public class WnsHttpClient extends DefaultHttpClient {

	public WnsHttpClient(ClientConnectionManager manager, HttpParams params) {
		// Nothing is added to DefaultHttpClient; the given connection manager decides how
		// connections are made.
		super(manager, params);
	}
}
