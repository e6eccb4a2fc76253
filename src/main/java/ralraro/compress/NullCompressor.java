/*
 * Compressor whose compress and decompress ignore their input and always return null, whatever
 * they are given.
 */
package ralraro.compress;

@SuppressWarnings("unused")
public class NullCompressor implements Compressor {
	private static String tag = NullCompressor.class.getName();

	@Override
	public byte[] compress(byte[] src) {
		return null;

	}

	@Override
	public byte[] decompress(byte[] src) {

		return null;
	}

}
