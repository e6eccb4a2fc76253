/*
 * LegacyData record with an integer value and three status code constants.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

public class StateData extends LegacyData {
	public static final int CODE_OK = 200;
	public static final int CODE_CREATED = 201;
	public static final int CODE_ACCEPTED = 202;

	public int value;
}
