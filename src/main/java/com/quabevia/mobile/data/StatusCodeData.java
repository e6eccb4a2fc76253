/*
 * LegacyData record holding an integer value and a set of code constants.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

public class StatusCodeData extends LegacyData {
	public static final int CODE_OK = 200;
	public static final int CODE_CREATED = 201;
	public static final int CODE_ACCEPTED = 202;
	public static final int CODE_NO_CONTENT = 203;
	public static final int CODE_RESET = 204;
	public static final int CODE_PARTIAL = 205;

	public static final int CODE_CONTINUE = 100;
	public static final int CODE_SWITCHING = 101;

	public int value;
	/**
	 * Starts at 404, a value none of the constants above share.
	 */
	public int defaultCode = 404;
}
