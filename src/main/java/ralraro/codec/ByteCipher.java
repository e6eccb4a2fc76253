package ralraro.codec;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The packet and ticket cipher: AES-128 in CBC mode with PKCS#5 padding. The output is a random
 * 16-byte IV followed by the ciphertext. The key is 16 bytes; a shorter one is padded with
 * zeros and a longer one cut to 16. Both directions return null on a null key or input, and
 * decrypt returns null for bytes that do not decrypt under the key.
 */
public final class ByteCipher {

	private static final int BLOCK = 16;
	/**
	 * Each call draws a fresh IV, so equal inputs encrypt to different outputs.
	 */
	private static final SecureRandom random = new SecureRandom();

	private ByteCipher() {
	}

	private static SecretKeySpec keySpec(byte[] key) {
		byte[] k = new byte[BLOCK];
		// A 5-byte key becomes those 5 bytes and 11 zeros. Keys that agree in their first 16 bytes
		// act the same.
		System.arraycopy(key, 0, k, 0, Math.min(key.length, BLOCK));
		return new SecretKeySpec(k, "AES");
	}

	public static byte[] encrypt(byte[] src, int off, int len, byte[] key) {
		if (src == null || key == null) {
			return null;
		}
		try {
			byte[] iv = new byte[BLOCK];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(src, off, len);
			// The output is 16 plus the input rounded up to whole blocks. A 20-byte input gives 16
			// + 32 = 48, and so does a 16-byte input (a full padding block).
			byte[] out = new byte[BLOCK + body.length];
			System.arraycopy(iv, 0, out, 0, BLOCK);
			System.arraycopy(body, 0, out, BLOCK, body.length);
			return out;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	public static byte[] decrypt(byte[] src, int off, int len, byte[] key) {
		// Needs an IV block plus at least one cipher block, in whole blocks; 40 bytes is rejected
		// here.
		if (src == null || key == null || len < 2 * BLOCK || len % BLOCK != 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(src, off, BLOCK));
			return cipher.doFinal(src, off + BLOCK, len - BLOCK);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
