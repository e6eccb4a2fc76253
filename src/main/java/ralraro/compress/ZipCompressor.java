package ralraro.compress;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (deflate with its header and checksum) on in-memory arrays; gzip is GzipCompressor.
 * Returns null for null input or a corrupt stream.
 */
public class ZipCompressor implements Compressor {

	@Override
	public byte[] compress(byte[] src) {
		if (src == null) {
			return null;
		}
		Deflater deflater = new Deflater();
		try {
			deflater.setInput(src);
			// Without finish(), deflate never reports finished and the loop would not end.
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(src.length / 2 + 16);
			byte[] buffer = new byte[4096];
			while (!deflater.finished()) {
				int n = deflater.deflate(buffer);
				// Large inputs fill the buffer several times; each chunk is appended.
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Frees zlib's native memory now instead of at finalization.
			deflater.end();
		}
	}

	@Override
	public byte[] decompress(byte[] src) {
		if (src == null) {
			return null;
		}
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(src);
			ByteArrayOutputStream out = new ByteArrayOutputStream(src.length * 2 + 16);
			byte[] buffer = new byte[4096];
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				// Without this check, the loop would spin forever on truncated input.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					// the stream ended before its end mark
					return null;
				}
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			// Corrupt data or a bad zlib header.
			return null;
		} finally {
			inflater.end();
		}
	}
}
