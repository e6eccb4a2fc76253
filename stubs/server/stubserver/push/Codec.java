package stubserver.push;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import ralraro.codec.ByteCipher;
import ralraro.compress.CompressorFactory;
import ralraro.compress.CompressorFactory.CompressionType;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the push server (part of the local replacement server): the body codec it shares
 * with the client. JCE structs through the shared codec (com.qq.taf.jce), the client's own
 * ByteCipher for crypt types 1 (the B2 ticket's key) and 2 (sixteen zero bytes), and its
 * compressors for zipped business bytes.
 */
final class Codec {
	static final byte[] ZERO_KEY = new byte[16];

	private Codec() {
	}

	static byte[] encode(JceStruct s) {
		JceOutputStream out = new JceOutputStream();
		out.setServerEncoding("UTF-8");
		s.writeTo(out);
		return out.toByteArray();
	}

	/** The struct these bytes hold, or null when they are empty or do not decode. */
	static <T extends JceStruct> T decode(Class<T> type, byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		try {
			T s = type.getDeclaredConstructor().newInstance();
			JceInputStream in = new JceInputStream(bytes);
			in.setServerEncoding("UTF-8");
			s.readFrom(in);
			return s;
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/** Crypt types 0 and unknown are plain; 1 and 2 use the key given; null when it does not decrypt. */
	static byte[] decrypt(int crypt, byte[] key, byte[] body) {
		if (crypt != 1 && crypt != 2 && crypt != 3) {
			return body;
		}
		return key == null ? null : ByteCipher.decrypt(body, 0, body.length, key);
	}

	static byte[] encrypt(int crypt, byte[] key, byte[] body) {
		if (crypt != 1 && crypt != 2 && crypt != 3) {
			return body;
		}
		return ByteCipher.encrypt(body, 0, body.length, key);
	}

	/** compFlag 1 = zip (zlib), 2 = gzip, as QmfBusiControl says; null when the bytes do not inflate. */
	static byte[] inflate(int compFlag, byte[] bytes) {
		CompressionType type = compFlag == 2 ? CompressionType.GZIP : CompressionType.ZIP;
		return CompressorFactory.getCompressor(type).decompress(bytes);
	}

	static byte[] deflate(byte[] bytes) {
		return CompressorFactory.getCompressor(CompressionType.ZIP).compress(bytes);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
