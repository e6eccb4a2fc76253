/*
 * GZIP codec working entirely in memory on whole byte arrays. Both methods print any IOException
 * and return null instead of throwing, so a null result is the only sign of failure.
 */
package ralraro.compress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor implements Compressor {

	@Override
	public byte[] compress(byte[] src) {
		ByteArrayOutputStream byteOutput = null;
		GZIPOutputStream output = null;
		byte[] target = null;
		try {
			byteOutput = new ByteArrayOutputStream();
			// The buffer between the gzip stream and the byte array means bytes reach byteOutput
			// only after a flush or close, which is why close runs before toByteArray.
			output = new GZIPOutputStream(new BufferedOutputStream(byteOutput));
			output.write(src);
			// closing writes the gzip trailer and flushes the buffered bytes
			output.close();
			target = byteOutput.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure; after a successful compress the stream is already
			// closed, so this second close does no more work.
			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return target;
	}

	@Override
	public byte[] decompress(byte[] src) {
		GZIPInputStream input = null;
		ByteArrayOutputStream out = null;
		byte[] target = null;
		try {
			input = new GZIPInputStream(new BufferedInputStream(new ByteArrayInputStream(src)));
			// The compressed length is only a starting capacity; the output grows as needed.
			out = new ByteArrayOutputStream(src.length);
			byte[] buffer = new byte[1024];
			int read = 0;
			// Each chunk of up to 1024 bytes is appended until read returns -1 at the end of the
			// gzip data; truncated or non-gzip input raises an IOException and yields null.
			while ((read = input.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			target = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return target;
	}

}
