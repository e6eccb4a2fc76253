/*
 * Event posted through NotificationCenter; value holds one of the two codes below.
 */
package com.quabevia.mobile.data;

import com.quabevia.mobile.data.base.LegacyData;

/**
 * 联系人事件：201 联系人有变化，203 联系人号码的归属地已缓存。
 */
public class ContactEvent extends LegacyData {
	public static final int CODE_CHANGED = 201;
	public static final int CODE_AREA_CACHED = 203;

	public int value;
}
