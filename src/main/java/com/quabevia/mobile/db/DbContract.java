/*
 * Constants shared by DbHelper (file name, version and create statements) and DbProvider
 * (authority, and table names that are also the first URI path segment).
 */
package com.quabevia.mobile.db;

import android.net.Uri;

import com.quabevia.mobile.data.Confrence;
import com.quabevia.mobile.data.ServiceMsg;

/**
 * 应用自己的数据库（服务器消息、会议记录）：表名、列名和 DbProvider 的 URI。
 */
public final class DbContract {

	public static final String AUTHORITY = "com.quabevia.mobile.db";

	public static final String DB_NAME = "deyx.db";
	/**
	 * Changing this makes DbHelper.onUpgrade drop and recreate both tables, which discards all
	 * stored rows.
	 */
	public static final int DB_VERSION = 1;

	public static final String TABLE_SERVER_MSG = "server_msg";
	public static final String TABLE_CONFRENCE = "confrence";

	/** 服务器消息：插入和查询都用这一个 URI（SERVER_MSG_URI 与之相同） */
	public static final Uri SERVER_MSGS_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_SERVER_MSG);
	/**
	 * Alias, so code using either name hits the same table URI.
	 */
	public static final Uri SERVER_MSG_URI = SERVER_MSGS_URI;

	/** 会议记录 */
	public static final Uri CONFRENCE_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CONFRENCE);

	/**
	 * Column names come from ServiceMsg constants; DbProvider filters row URIs and orders by a
	 * column named id, which the primary key must match.
	 */
	static final String SQL_CREATE_SERVER_MSG = "CREATE TABLE " + TABLE_SERVER_MSG + " ("
			+ ServiceMsg.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ServiceMsg.FIELD_ACCOUNT_ID + " TEXT, "
			+ ServiceMsg.FIELD_TYPE + " INTEGER DEFAULT 0, "
			+ ServiceMsg.FIELD_TITLE + " TEXT, "
			+ ServiceMsg.FIELD_DESCRIBE + " TEXT, "
			+ ServiceMsg.FIELD_IMG_URL + " TEXT, "
			+ ServiceMsg.FIELD_ACTION_URL + " TEXT, "
			+ ServiceMsg.FIELD_READ + " INTEGER DEFAULT 0, "
			+ ServiceMsg.FIELD_DATE + " INTEGER DEFAULT 0, "
			+ ServiceMsg.FIELD_DATE2 + " INTEGER DEFAULT 0, "
			+ ServiceMsg.FIELD_DATA + " TEXT, "
			+ ServiceMsg.FIELD_DATA1 + " TEXT)";

	/**
	 * Same pattern for meeting records; existing databases keep their old schema until DB_VERSION
	 * changes.
	 */
	static final String SQL_CREATE_CONFRENCE = "CREATE TABLE " + TABLE_CONFRENCE + " ("
			+ Confrence.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Confrence.FIELD_DATE + " INTEGER DEFAULT 0, "
			+ Confrence.FIELD_PHONES + " TEXT, "
			+ Confrence.FIELD_DATA + " TEXT, "
			+ Confrence.FIELD_DATA1 + " TEXT)";

	/**
	 * Holds constants only; no instances.
	 */
	private DbContract() {
	}
}
