/*
 * Holds three separate transforms: a fixed character substitution, lowercase hex MD5 digests, and
 * RC4 whose ciphertext travels as hex text. encrypt and encryptToHex run rc4Bytes, widen each byte
 * to a char and hex-encode it. decrypt turns the hex back into bytes and runs the same
 * rc4Transform, because XORing with the same keystream undoes itself. Each call builds a fresh key
 * box, so calls share no state.
 */
package com.quabevia.mobile.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtil {
	/**
	 * 
	 * @param str
	 *            to change
	 * @return changed string
	 */
	public static String shiftCharacters(String str) {
		String out = null;
		// Null or empty input gives null.
		if (str == null || str.length() == 0) {
			return out;
		}
		char[] outArray = new char[str.length()];
		// Only the first 512 characters are mapped; the array covers the whole input, so any later
		// positions stay char 0.
		int maxLength = str.length() > 512 ? 512 : str.length();

		for (int i = 0; i < maxLength; i++) {
			int chActual = (int) str.charAt(i);
			int chNew = 0;
			// Letters are mirrored and swap case: 'a' (97) becomes 65, then 90 - 65 + 65 = 90,
			// which is 'Z'; 'A' becomes 'z' the same way. Digits 0-4 and 5-9 trade places, so '3'
			// becomes '8'.
			if (chActual > 96 && chActual < 123) {
				chNew = (int) (chActual - 32);
				chNew = 90 - chNew + 65;
			}
			else if (chActual > 64 && chActual < 91) {
				chNew = (int) (chActual + 32);
				chNew = 122 - chNew + 97;
			}
			else if (chActual >= 48 && chActual <= 52) {
				chNew = chActual + 5;
			}
			else if (chActual >= 53 && chActual <= 57) {
				chNew = chActual - 5;
			}
			else {
				chNew = chActual;
			}
			outArray[i] = (char) chNew;
		}
		out = new String(outArray);

		return out;
	}

	/**
	 * MD5加密
	 * 
	 * @param input
	 * @return
	 */
	public static String md5(String input) {
		return md5Hex(input.getBytes());
	}

	/**
	 * md5
	 * 
	 * @param input
	 * @return
	 */
	public static String md5Hex(byte[] input) {
		String result = "";
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(input);
		}
		catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, an empty string is returned instead of throwing.
			return result;
		}
		byte[] resultByte = messageDigest.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < resultByte.length; i++) {
			// Each byte is masked to 0-255 and padded to two digits, e.g. 0x0A gives "0a", so the
			// 16-byte digest becomes 32 characters.
			if (Integer.toHexString(0xFF & resultByte[i]).length() == 1) {
				sb.append("0").append(Integer.toHexString(0xFF & resultByte[i]));
			}
			else {
				sb.append(Integer.toHexString(0xFF & resultByte[i]));
			}
		}
		result = sb.toString();
		return result;
	}

	/**
	 * 加密
	 * 
	 * @param initial
	 * @param key
	 * @return
	 */
	public static String encrypt(String initial, String key) {
		return encryptToHex(initial, key);
	}

	/**
	 * 解密
	 * 
	 * @param encrypted
	 * @param key
	 * @return
	 */
	public static String decrypt(String encrypted, String key) {
		byte[] data = null;
		String initial = null;
		if (encrypted != null && key != null) {
			data = hexToBytes(encrypted);
			initial = new String(rc4Transform(data, key));
		}
		return initial;
	}

	public static String decryptToString(byte[] encrypted, String key) {
		byte[] out = null;
		String initial = null;
		if (encrypted != null && key != null) {
			out = rc4Transform(encrypted, key);
			initial = bytesToString(out);
		}
		return initial;
	}

	// 0.转换字节数组
	public static byte[] rc4Bytes(String str, String key) {
		byte[] out = null;
		if (str != null && key != null) {
			out = rc4Transform(str.getBytes(), key);
		}
		return out;
	}

	public static String encryptToHex(String initial, String key) {
		byte[] data = null;
		String strDefined = null;
		if (initial != null && key != null) {
			data = rc4Bytes(initial, key);
			// bytesToString sign-extends bytes into chars (-1 becomes 0xFFFF), and toHexString
			// masks with 0xff to give "ff", so each byte survives the round trip.
			strDefined = toHexString(bytesToString(data));
		}
		return strDefined;
	}

	private static String bytesToString(byte[] data) {
		StringBuffer bdres = new StringBuffer(data.length);
		for (int i = 0; i < data.length; i++) {
			bdres.append((char) data[i]);
		}
		return bdres.toString();
	}

	// RC4 key scheduling; returns null for an empty key
	private static byte[] rc4KeyBox(String key) {
		byte[] res = null;
		byte[] bkey = key.getBytes();
		byte[] s = new byte[256];
		int i, j;
		i = j = 0;

		for (i = 0; i < 256; i++) {
			s[i] = (byte) i;
		}

		if (bkey != null && bkey.length != 0) {
			for (j = i = 0; i < 256; i++) {
				// j adds the key byte, cycling through the key, and s[i], and the mask keeps it in
				// 0-255; then s[i] and s[j] swap.
				j += (bkey[i % bkey.length] & 0xff) + (s[i] & 0xff);
				j &= 0xff;
				byte tmp = s[i];
				s[i] = s[j];
				s[j] = tmp;
			}
			res = s;
		}
		return res;
	}

	private static String toHexString(String str) {
		String hexString = "";
		String strTemp;
		for (int i = 0; i < str.length(); i++) {
			strTemp = Integer.toHexString(str.charAt(i) & 0xff);
			if (strTemp.length() == 1)
				strTemp = '0' + strTemp;
			hexString = hexString + strTemp;
		}
		return hexString;
	}

	private static byte[] hexToBytes(String str) {
		int len = str.length();
		// Two hex digits make one byte; len / 2 drops an odd trailing digit.
		byte[] out = new byte[len / 2];
		byte[] stra = str.getBytes();
		int i = 0;
		for (i = 0; i < len / 2; i++) {
			out[i] = combineNibbles(stra[i * 2], stra[i * 2 + 1]);
		}
		return out;
	}

	private static byte combineNibbles(byte n1, byte n2) {
		// Each digit decodes to 0-15 and the first fills the high nibble: 'a' and '5' give 160 ^ 5
		// = 165, stored as byte -91.
		byte bout = (byte) ((((char) Byte.decode("0x" + (new String(new byte[] { n1 }))).byteValue()) << 4) ^ (((char) Byte
				.decode("0x" + (new String(new byte[] { n2 }))).byteValue())));
		return bout;
	}

	private static byte[] rc4Transform(byte[] initial, String key) {
		byte[] output = null;
		try {
			byte[] s = rc4KeyBox(key);
			int i = 0;
			int j = 0;
			int t = 0;
			output = new byte[initial.length];
			for (int counter = 0; counter < initial.length; counter++) {
				// i steps through 1..255 and wraps, j adds s[i], the pair swaps, and s[(s[i] +
				// s[j]) & 0xff] is XORed into the input byte.
				i++;
				i = i & 255;
				j += (s[i] & 0xff);
				j &= 0xff;
				byte tmp = s[i];
				s[i] = s[j];
				s[j] = tmp;
				t = ((s[i] & 0xff) + (s[j] & 0xff));
				t = t & 0xff;
				byte curChar = initial[counter];
				output[counter] = (byte) (s[t] ^ curChar);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// An empty key yields a null key box, so s[i] throws and the call returns an empty
			// array.
			output = new byte[0];
		}
		return output;
	}

}
