/*
 * DAO for LocatData rows with a String id; it shares the LocatDbHelper singleton with AreaDao
 * through OrmTable.
 */
package com.quabevia.mobile.db;

import android.content.Context;

import com.quabevia.mobile.data.LocatData;

/**
 * 号段表：7 位号段 → 地区 id。
 */
public class LocatDao extends OrmTable<LocatData, String> {

	public LocatDao(Context context) {
		super(context, LocatData.class);
	}
}
