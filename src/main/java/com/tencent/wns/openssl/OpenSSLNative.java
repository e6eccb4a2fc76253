package com.tencent.wns.openssl;

/**
 * Diffie-Hellman key agreement of the B2 login, done by the client's native OpenSSL library
 * ("wnsopenssl"). Where the library is missing (as here), loading is skipped and every call throws
 * UnsatisfiedLinkError; GetWidRequest then asks for the B2 in plain form.
 */
public class OpenSSLNative {

	static {
		try {
			// Catching Throwable covers UnsatisfiedLinkError when the library is absent, so the
			// class still loads.
			System.loadLibrary("wnsopenssl");
		} catch (Throwable t) {
			// no library: every call throws UnsatisfiedLinkError
		}
	}

	/** Makes a key pair under the given parameters and returns the public key. */
	public byte[] generateKey(String params) {
		// Throws UnsatisfiedLinkError when the library did not load; callers have to catch it.
		return nativeGenerateKey(params);
	}

	/** The key agreed from the server's public key and the pair generateKey made. */
	public byte[] computeSharedKey(byte[] serverPublicKey, String params) {
		return nativeComputeSharedKey(serverPublicKey, params);
	}

	private native byte[] nativeGenerateKey(String params);

	private native byte[] nativeComputeSharedKey(byte[] serverPublicKey, String params);
}
