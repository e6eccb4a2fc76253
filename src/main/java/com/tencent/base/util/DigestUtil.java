package com.tencent.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {

	private DigestUtil() {
	}

	/**
	 * MD5 of the bytes; null for null input.
	 */
	public static byte[] digest(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
