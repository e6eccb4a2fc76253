/*
 * LegacyData record carrying two integer fields, first and second.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

public class PairData extends LegacyData {
	public int first;
	public int second;
}
