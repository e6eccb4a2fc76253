package com.tencent.base.util;

import java.security.SecureRandom;

public final class RandomUtil {

	private static final SecureRandom secureRandom = new SecureRandom();

	private RandomUtil() {
	}

	public static SecureRandom getSecureRandom() {
		return secureRandom;
	}
}
