package com.tencent.base.util;

public final class BitUtils {

	private BitUtils() {
	}

	public static final class Flags {

		private Flags() {
		}

		/**
		 * True when every bit of flag is set in value.
		 */
		public static boolean isSet(int value, int flag) {
			return (value & flag) == flag;
		}
	}
}
