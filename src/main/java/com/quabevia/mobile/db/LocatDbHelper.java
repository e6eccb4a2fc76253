/*
 * ORMLite open helper for locat.db. OrmTable subclasses get their DAOs and connection source from
 * the one instance that getInstance keeps. onCreate creates both tables from their entity classes,
 * and any version change drops both and recreates them, discarding imported data.
 */
package com.quabevia.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quabevia.mobile.data.AreaData;
import com.quabevia.mobile.data.LocatData;

import java.sql.SQLException;

/**
 * 号码归属地数据库（locat 和 area 两张表）。LocatDao 和 AreaDao 共用这一个实例，
 * 所以导入时两张表在同一个连接上提交。
 */
class LocatDbHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "locat.db";
	private static final int DB_VERSION = 1;

	private static LocatDbHelper instance;
	private final Context context;

	private LocatDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	static synchronized LocatDbHelper getInstance(Context context) {
		// Keyed on the application context, so the helper never holds an Activity.
		Context app = context.getApplicationContext();
		// A different application context replaces the instance; DAOs built from the old one keep
		// using it.
		if (instance == null || instance.context != app) {
			instance = new LocatDbHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {
			TableUtils.createTable(cs, LocatData.class);
			TableUtils.createTable(cs, AreaData.class);
		} catch (SQLException e) {
			// The override cannot throw SQLException, so it is wrapped unchecked and table
			// creation fails loudly.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
		try {
			// ignoreErrors is true, so a missing table does not stop the upgrade.
			TableUtils.dropTable(cs, LocatData.class, true);
			TableUtils.dropTable(cs, AreaData.class, true);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		onCreate(db, cs);
	}
}
