/*
 * Maps each CompressionType to one shared, stateless compressor instance created once when the
 * class loads, so every caller asking for the same type gets the same object; any type without its
 * own case falls back to the pass-through instance.
 */
package ralraro.compress;

@SuppressWarnings("unused")
public class CompressorFactory {

	private static final String tag = CompressorFactory.class.getName();
	private static ZipCompressor zipCompressor = new ZipCompressor();
	private static NullCompressor snappyCompressor = new NullCompressor();
	private static NoneCompressor noneCompressor = new NoneCompressor();
	private static GzipCompressor gzipCompressor = new GzipCompressor();

	public static Compressor getCompressor(CompressionType compressionType) {
		Compressor compressor=null;
		switch (compressionType) {
		case ZIP:
			compressor = zipCompressor;
			break;
		case SNAPPY:
			compressor = snappyCompressor;
			break;
		case NONE:
			compressor = noneCompressor;
			break;
		case GZIP:
			compressor = gzipCompressor;
			break;
		default:
			compressor = noneCompressor;
			break;
		}
		return compressor;
	}

	public  enum CompressionType {
		NONE, ZIP, SNAPPY, GZIP
	}
}
