/*
 * Report record that converts its non-null text fields into a string map.
 */
package com.quabevia.mobile.data;

import java.util.HashMap;

public class ReportData {
	public long startTime;
	public long endTime;
	public String type;
	public String id;
	public String result;
	public String duration;
	public String other;

	/**
	 * Copies only type, duration, result and other, skipping nulls; times and id are left out.
	 */
	public HashMap<String, String> toMap() {
		HashMap<String, String> map = new HashMap<String, String>();

		if (type != null) {
			map.put("type", type);
		}

		if (duration != null) {
			map.put("duration", duration);
		}

		if (result != null) {
			map.put("result", result);
		}

		if (other != null) {
			map.put("other", other);
		}

		return map;
	}
}
