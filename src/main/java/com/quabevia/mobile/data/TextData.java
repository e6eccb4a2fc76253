/*
 * LegacyData record pairing an integer value with a text string.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

public class TextData extends LegacyData {
	public int value;
	public String text;
}
