/*
 * Data record extending LegacyData with a single integer value field.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

public class AckData extends LegacyData {
	public int value;
}
