package stubserver.push;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the push server (part of the local replacement server): one frame of the push
 * channel, as the client's ralraro.request.UpStreamPacket writes it and
 * ralraro.packet.DownstreamParser reads it. Big-endian:
 * <pre>
 * 0 "wns\0" | 4 u32 whole frame length | 8 u8 version | 9 u8 crypt | 10 u32 flags | 14 u32 appId
 * 18 u64 uin | 26 u16 n + n bytes of B2 | version 2: u32 | versions 3 and 4: u32, u32 seq | body
 * </pre>
 * The body is the crypted JCE QmfUpstream (QmfDownstream downwards); a frame with no body is a ping.
 */
final class Frame {
	static final byte[] MAGIC = { 'w', 'n', 's', 0 };
	/** Bytes before the B2 ticket. */
	static final int HEAD = 28;
	/** The largest frame read (the client's own MaxPacketSize default). */
	static final int MAX = 2 * 1024 * 1024;

	// header flags (downwards)
	static final int FLAG_ZIPPED = 2, FLAG_SNAPPY = 4, FLAG_ZIP = 8, FLAG_TLV = 16, FLAG_NOTIFY = 128, FLAG_PING = 256;

	int version;
	int crypt;
	int flags;
	int appId;
	long uin;
	byte[] b2 = new byte[0];
	/** The seq that a version 3 or 4 header carries, else 0. */
	int headerSeq;
	byte[] body = new byte[0];

	/** Reads the next whole frame by its length field; null at the end of the stream before a frame starts. */
	static byte[] read(DataInputStream in) throws IOException {
		byte[] head = new byte[8];
		int first = in.read();
		if (first < 0) {
			return null;
		}
		head[0] = (byte) first;
		try {
			in.readFully(head, 1, 7);
		} catch (EOFException e) {
			throw new IOException("stream ended inside a frame header");
		}
		if (!Arrays.equals(Arrays.copyOf(head, 4), MAGIC)) {
			throw new IOException("frame does not start with \"wns\\0\"");
		}
		int len = ByteBuffer.wrap(head, 4, 4).getInt();
		if (len < HEAD || len > MAX) {
			throw new IOException("bad frame length " + len);
		}
		byte[] frame = Arrays.copyOf(head, len);
		in.readFully(frame, 8, len - 8);
		return frame;
	}

	/** Splits a whole frame into its header fields and body. */
	static Frame parse(byte[] frame) throws IOException {
		if (frame.length < HEAD || !Arrays.equals(Arrays.copyOf(frame, 4), MAGIC)) {
			throw new IOException("not a frame");
		}
		ByteBuffer b = ByteBuffer.wrap(frame);
		b.position(8);
		Frame f = new Frame();
		f.version = b.get() & 0xff;
		f.crypt = b.get() & 0xff;
		f.flags = b.getInt();
		f.appId = b.getInt();
		f.uin = b.getLong();
		int n = b.getShort() & 0xffff;
		if (n > b.remaining()) {
			throw new IOException("B2 length " + n + " past the frame end");
		}
		f.b2 = new byte[n];
		b.get(f.b2);
		int trailer = f.version == 2 ? 4 : (f.version == 3 || f.version == 4) ? 8 : 0;
		if (trailer > b.remaining()) {
			throw new IOException("header of version " + f.version + " past the frame end");
		}
		if (trailer == 8) {
			b.getInt();
			f.headerSeq = b.getInt();
		} else if (trailer == 4) {
			b.getInt();
		}
		f.body = new byte[b.remaining()];
		b.get(f.body);
		return f;
	}

	/**
	 * A downstream frame of version 3 (the seq in the header too, which the client uses when the
	 * body does not decode): plainLen is the body's length before it was crypted.
	 */
	static byte[] build(int crypt, int flags, int appId, long uin, byte[] b2, int seq, int plainLen, byte[] body) {
		byte[] ticket = b2 == null ? new byte[0] : b2;
		byte[] payload = body == null ? new byte[0] : body;
		int len = HEAD + ticket.length + 8 + payload.length;
		ByteBuffer b = ByteBuffer.allocate(len);
		b.put(MAGIC).putInt(len).put((byte) 3).put((byte) crypt).putInt(flags).putInt(appId).putLong(uin);
		b.putShort((short) ticket.length).put(ticket);
		b.putInt(plainLen).putInt(seq);
		b.put(payload);
		return b.array();
	}

	/** The answer to a ping: a header-only frame with the ping flag (uin 0, so its "error code" at offset 18 is 0). */
	static byte[] pong(int appId) {
		ByteBuffer b = ByteBuffer.allocate(HEAD);
		b.put(MAGIC).putInt(HEAD).put((byte) 1).put((byte) 0).putInt(FLAG_PING).putInt(appId).putLong(0L).putShort((short) 0);
		return b.array();
	}
}
