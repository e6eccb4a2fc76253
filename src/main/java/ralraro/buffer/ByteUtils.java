package ralraro.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Byte helpers for the packet code. Numbers are big-endian. Stream reads throw no checked
 * exception: a stream that ends early leaves the rest of the buffer zero.
 */
public final class ByteUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private ByteUtils() {
	}

	/** Reads len bytes into buf from off; returns how many the stream had. */
	public static int readFully(InputStream in, byte[] buf, int off, int len) {
		int done = 0;
		try {
			while (done < len) {
				// read may return fewer bytes than asked, so the loop repeats until len bytes or
				// the end of the stream.
				int n = in.read(buf, off + done, len - done);
				if (n < 0) {
					break;
				}
				done += n;
			}
		} catch (IOException e) {
			// the rest stays zero
		}
		return done;
	}

	public static byte[] readBytes(InputStream in, int len) {
		// Always len bytes long; from the result alone a short stream cannot be told from real
		// zeros.
		byte[] buf = new byte[len];
		readFully(in, buf, 0, len);
		return buf;
	}

	public static boolean bytesEqual(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	public static int bytesToIntAt(byte[] b, int off) {
		// The & 0xFF masks stop sign extension. {0,0,1,2} gives 258; {0xFF,0xFF,0xFF,0xFE} gives
		// -2.
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
	}

	public static int bytesToInt(byte[] b) {
		return bytesToIntAt(b, 0);
	}

	public static short bytesToShort(byte[] b) {
		// Only the first two bytes are read; a shorter array throws.
		return (short) ((b[0] & 0xFF) << 8 | (b[1] & 0xFF));
	}

	public static long bytesToLong(byte[] b) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			// {0,0,0,0,0,0,1,0} gives 256.
			v = v << 8 | (b[i] & 0xFF);
		}
		return v;
	}

	public static byte[] intToBytes(int v) {
		// 258 gives {0,0,1,2}.
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static byte[] shortToBytes(short v) {
		return new byte[] { (byte) (v >>> 8), (byte) v };
	}

	public static byte[] longToBytes(long v) {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) v;
			v >>>= 8;
		}
		return b;
	}

	/** The bytes as UTF-8 text; "" for null. */
	public static String bytesToString(byte[] b) {
		return b == null ? "" : new String(b, UTF8);
	}

	/** The first len bytes as Latin-1 text, one char per byte. */
	public static String bytesToLatin1String(byte[] b, int len) {
		// A len past the array's end is cut to its length.
		return new String(b, 0, Math.min(len, b.length), LATIN1);
	}

	/** Lower-case hex, two digits a byte; "" for null. */
	public static String bytesToHex(byte[] b) {
		if (b == null) {
			return "";
		}
		char[] out = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// The mask drops the sign bits of a negative byte: 0xAB gives "ab".
			out[i * 2] = HEX[(b[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[b[i] & 0x0F];
		}
		return new String(out);
	}

	/** Reads what bytesToHex writes (either case); null for null or malformed text. */
	public static byte[] hexToBytes(String hex) {
		// An odd length cannot hold whole bytes.
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) (hi << 4 | lo);
		}
		return out;
	}

	/** The bytes as unsigned numbers joined by dots: an IPv4 address from intToBytes. */
	public static String bytesToUnsignedString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(b[i] & 0xFF);
		}
		return sb.toString();
	}

	/** The int as a dotted IPv4 address, most significant byte first. */
	public static String ipToStringBigEndian(int ip) {
		return bytesToUnsignedString(intToBytes(ip));
	}
}
