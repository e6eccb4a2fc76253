/*
 * LegacyData record with one integer value and two mode constants.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

public class ModeData extends LegacyData {
	public static final int MODE_A = 200;
	public static final int MODE_B = 201;

	public int value;
}
