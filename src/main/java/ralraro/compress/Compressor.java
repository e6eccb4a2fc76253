package ralraro.compress;

/**
 * Both directions return null when the bytes cannot be processed.
 */
public interface Compressor {

	/**
	 * Callers must treat null as failure, not as empty data.
	 */
	byte[] compress(byte[] src);

	byte[] decompress(byte[] src);
}
