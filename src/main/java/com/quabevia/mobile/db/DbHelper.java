/*
 * SQLiteOpenHelper for DB_NAME: a new file runs both create statements, and any version change
 * runs onUpgrade, which drops both tables and recreates them empty, losing stored messages and
 * meeting records.
 */
package com.quabevia.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库的建表和升级，由 DbProvider 使用。
 */
class DbHelper extends SQLiteOpenHelper {

	DbHelper(Context context) {
		super(context, DbContract.DB_NAME, null, DbContract.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DbContract.SQL_CREATE_SERVER_MSG);
		db.execSQL(DbContract.SQL_CREATE_CONFRENCE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DbContract.TABLE_SERVER_MSG);
		db.execSQL("DROP TABLE IF EXISTS " + DbContract.TABLE_CONFRENCE);
		onCreate(db);
	}
}
