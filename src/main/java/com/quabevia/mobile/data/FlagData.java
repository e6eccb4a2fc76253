/*
 * LegacyData record carrying an integer value and a boolean flag.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

public class FlagData extends LegacyData {
	public int value;
	public boolean flag;
}
