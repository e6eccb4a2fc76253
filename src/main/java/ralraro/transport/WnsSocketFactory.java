/*
 * Supplies WnsSocket instances to an Apache HttpClient connection scheme so that requests travel
 * through WnsService; connecting only copies HttpClient's timeouts onto the socket.
 */
package ralraro.transport;

import com.tencent.wns.client.inte.WnsService;

import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WnsSocketFactory implements SocketFactory{
	
	private WnsService wnsService;
	
	public WnsSocketFactory(WnsService wnsService){
		this.wnsService = wnsService;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params){
		if (sock instanceof WnsSocket) {
			long connected = ConnManagerParams.getTimeout(params);
			long socket = HttpConnectionParams.getSoTimeout(params);
			long connect = HttpConnectionParams.getConnectionTimeout(params);
			// Example: a 10000 ms connection-manager timeout, a 30000 ms socket timeout and a
			// 20000 ms connect timeout give 60000 ms.
			long timeout = connected + socket + connect;
			((WnsSocket) sock).setTimeout(timeout);
		}
		// The same socket is returned without opening any connection.
		return sock;
	}

	@Override
	public Socket createSocket() {
		return new WnsSocket(wnsService);
	}

	@Override
	public boolean isSecure(Socket sock) {
		if (sock == null) {
            throw new IllegalArgumentException("Socket may not be null.");
        }
		// Any non-null socket is reported as not secure.
		return false;
	}

}
