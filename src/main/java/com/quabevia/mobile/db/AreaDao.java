/*
 * DAO for AreaData rows with an Integer id; every operation comes from OrmTable.
 */
package com.quabevia.mobile.db;

import android.content.Context;

import com.quabevia.mobile.data.AreaData;

/**
 * 地区表：地区 id、区号和地区名。
 */
public class AreaDao extends OrmTable<AreaData, Integer> {

	public AreaDao(Context context) {
		super(context, AreaData.class);
	}
}
