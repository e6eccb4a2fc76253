/*
 * LegacyData record with value and extra ints, plus two level constants.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

public class LevelData extends LegacyData {
	public static final int LEVEL_A = 200;
	public static final int LEVEL_B = 201;

	public int value;
	public int extra;
}
