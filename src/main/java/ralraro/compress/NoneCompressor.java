/*
 * Pass-through codec: both methods hand back the very array they receive, with no copying.
 */
package ralraro.compress;

@SuppressWarnings("unused")
public class NoneCompressor implements Compressor {

	@Override
	public byte[] compress(byte[] src) {
		return src;
	}

	@Override
	public byte[] decompress(byte[] src) {
		return src;
	}

}
