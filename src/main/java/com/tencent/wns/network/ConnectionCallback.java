package com.tencent.wns.network;

/**
 * What a Connection tells its owner, on the connection's own thread. Timeout types: 514 connect
 * timeout, 515 no reply within the read timeout, 527 not sent within the send timeout, 530 a reply
 * arriving too slowly.
 */
public interface ConnectionCallback {

	/** The connection thread has started. */
	boolean onConnected();

	/** The connect asked for has succeeded (true, 0) or failed (false, error). */
	boolean onConnectResult(boolean active, int error);

	/**
	 * Bytes as read from the socket, split at any point; framing them is the owner's job.
	 */
	boolean onRecv(byte[] data);

	/** The packet of seqNo has been written out in full. */
	boolean onSendComplete(int seqNo);

	boolean onTimeOut(int seqNo, int type);

	/** The link broke (562) or failed while sending (527). */
	boolean onError(int socketStatus);

	/**
	 * Told only when an open socket was closed; closing an already closed one says nothing.
	 */
	boolean onDisconnect();

	/** Whether a reply to seqNo is still awaited; asked before its read timeout is reported. */
	boolean isRequestPending(int seqNo);
}
