/*
 * LegacyData record with one integer value and three type constants.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

public class TypeData extends LegacyData {
	public static final int TYPE_A = 200;
	public static final int TYPE_B = 201;
	public static final int TYPE_C = 202;

	public int value;
}
