package ralraro.session;

/**
 * Told by ReceiveBuffer what it has taken out of the stream.
 */
public interface ReceiveListener {

	/** One whole frame, header included. */
	boolean onReceive(byte[] data);

	/** One TLV chunk following a frame: zipped, the last one, its length unzipped, its bytes. */
	boolean onPacket(boolean zip, boolean last, int rawLen, byte[] data);

	/** The reply to seqNo is still arriving. */
	boolean onTimeout(int seqNo);
}
