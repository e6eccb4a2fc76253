package ralraro.session;

import ralraro.buffer.ByteUtils;
import ralraro.packet.ByteSearch;
import ralraro.request.TlvInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * 接收缓冲: splits the byte stream of a connection into frames ("wns\0", u32 whole length, ...),
 * each handed whole to ReceiveListener.onReceive. Over HTTP each response's header is taken off
 * first (a status other than 2xx is a PacketException carrying the "Server-Info" header). A frame
 * with flag 16 is followed by TLV chunks until the last one: u8 bits (1 zipped, 2 last), u32 length
 * unzipped, u32 length, the bytes; each goes to onPacket. While a reply is still arriving its seq
 * goes to onTimeout so its request is given time.
 */
public class ReceiveBuffer {

	/** The largest frame taken. */
	public static final int MAX_PACKET = 2 * 1024 * 1024;
	/**
	 * The fixed header: version at byte 8, flags at 10, and at 26..27 a big-endian 16-bit length
	 * of the block that follows.
	 */
	private static final int HEAD = 28;
	/**
	 * Chunk head: the bits byte, plus 4 bytes of unzipped length, plus 4 bytes of length, makes 9.
	 */
	private static final int TLV_HEAD = 9;

	private final ReceiveListener listener;
	private final int capacity;
	private byte[] buf;
	private int len;
	private TlvInfo tlv;
	private int tlvSeq;

	public ReceiveBuffer(ReceiveListener listener, int capacity) {
		this.listener = listener;
		this.capacity = capacity;
		this.buf = new byte[capacity];
	}

	public synchronized void reset() {
		len = 0;
		tlv = null;
		// A buffer grown for a large frame shrinks back to capacity.
		if (buf.length > capacity) {
			buf = new byte[capacity];
		}
	}

	public synchronized void append(byte[] data) throws PacketException {
		if (data == null || data.length == 0) {
			return;
		}
		if (len + data.length > buf.length) {
			// Holds at most MAX_PACKET plus one capacity; e.g. a capacity of 8192 allows 2105344
			// bytes.
			if (len + data.length > MAX_PACKET + capacity) {
				reset();
				throw new PacketException("receive buffer overflow");
			}
			// Doubles, or grows to exactly what is needed when that is more.
			byte[] grown = new byte[Math.max(buf.length * 2, len + data.length)];
			System.arraycopy(buf, 0, grown, 0, len);
			buf = grown;
		}
		System.arraycopy(data, 0, buf, len, data.length);
		len += data.length;
		// One read can carry several frames; every complete one is taken.
		while (len > 0 && takeOne()) {
			// next
		}
	}

	/** Takes one frame, chunk or HTTP header off the front; false when more bytes are needed. */
	private boolean takeOne() throws PacketException {
		if (tlv != null) {
			return takeChunk();
		}
		// An HTTP response header can precede a frame, so it is checked before the magic.
		if (len >= 4 && ByteSearch.isHttpResponse(head(4))) {
			return takeHttpHeader();
		}
		// Magic and length, 8 bytes, are needed before anything is decided.
		if (len < 8) {
			return false;
		}
		if (!ByteSearch.hasMagic(head(4))) {
			reset();
			throw new PacketException("not a wns frame");
		}
		int frameLen = ByteUtils.bytesToIntAt(buf, 4);
		// A length below the fixed header or above MAX_PACKET means the stream is out of step, so
		// everything buffered is dropped.
		if (frameLen < HEAD || frameLen > MAX_PACKET) {
			reset();
			throw new PacketException("bad frame length " + frameLen);
		}
		int seq = headerSeq();
		// While a frame is partial, its seq keeps its request from timing out.
		if (len < frameLen) {
			if (seq != 0) {
				listener.onTimeout(seq);
			}
			return false;
		}
		int flags = ByteUtils.bytesToIntAt(buf, 10);
		byte[] frame = consume(frameLen);
		// Flag 16 turns takeOne to chunk mode until the last chunk.
		if ((flags & 16) != 0) {
			tlv = new TlvInfo();
			tlv.setTag(String.valueOf(seq));
			tlvSeq = seq;
		}
		listener.onReceive(frame);
		return true;
	}

	/** The seq of a version 3 or 4 header once it is all here, else 0. */
	private int headerSeq() {
		if (len < HEAD) {
			return 0;
		}
		int version = buf[8] & 0xFF;
		int b2Len = ((buf[26] & 0xFF) << 8) | (buf[27] & 0xFF);
		// seq sits 4 bytes past the b2 block: b2Len 10 puts it at 42, needing 46 bytes.
		int at = HEAD + b2Len + 4;
		if ((version != 3 && version != 4) || len < at + 4) {
			return 0;
		}
		return ByteUtils.bytesToIntAt(buf, at);
	}

	private boolean takeChunk() {
		if (len < TLV_HEAD) {
			return false;
		}
		int bits = buf[0] & 0xFF;
		int rawLen = ByteUtils.bytesToIntAt(buf, 1);
		int chunkLen = ByteUtils.bytesToIntAt(buf, 5);
		if (chunkLen < 0 || chunkLen > MAX_PACKET) {
			tlv = null;
			reset();
			return false;
		}
		if (len < TLV_HEAD + chunkLen) {
			if (tlvSeq != 0) {
				listener.onTimeout(tlvSeq);
			}
			return false;
		}
		consume(TLV_HEAD);
		byte[] chunk = consume(chunkLen);
		boolean last = (bits & 2) != 0;
		tlv.setTlvPerLength(chunkLen);
		tlv.addLength(chunkLen);
		tlv.touch();
		tlv.nextIndex();
		// Cleared before onPacket, so the bytes after the last chunk are parsed as a frame.
		if (last) {
			tlv = null;
		}
		listener.onPacket((bits & 1) != 0, last, rawLen, chunk);
		return true;
	}

	private boolean takeHttpHeader() throws PacketException {
		int end = ByteSearch.findHeaderEnd(head(len));
		if (end < 0) {
			// Up to 64 KiB are buffered while waiting for the header's end.
			if (len > 64 * 1024) {
				reset();
				throw new PacketException("HTTP header too long");
			}
			return false;
		}
		String header = new String(consume(end), Charset.forName("ISO-8859-1"));
		String[] lines = header.split("\r\n");
		String[] status = lines[0].split(" ");
		int code = status.length > 1 ? parseInt(status[1]) : -1;
		if (code < 200 || code >= 300) {
			String info = "";
			for (String line : lines) {
				if (line.toLowerCase().startsWith("server-info:")) {
					// 12 is the length of "server-info:"; the last such line wins.
					info = line.substring(12).trim();
				}
			}
			reset();
			throw new PacketException("HTTP status " + code, info);
		}
		return true;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private byte[] head(int n) {
		byte[] b = new byte[n];
		System.arraycopy(buf, 0, b, 0, n);
		return b;
	}

	private byte[] consume(int n) {
		byte[] b = head(n);
		// Each take shifts the remaining bytes to the front of buf.
		System.arraycopy(buf, n, buf, 0, len - n);
		len -= n;
		return b;
	}
}
