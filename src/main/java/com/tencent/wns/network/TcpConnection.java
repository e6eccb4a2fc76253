package com.tencent.wns.network;

/**
 * The session over a plain TCP connection to the server; packets go out as they are.
 */
public class TcpConnection extends Connection {

	public TcpConnection(ConnectionCallback callback) {
		super(callback);
	}

	@Override
	public int getConnectionType() {
		return 1;
	}
}
