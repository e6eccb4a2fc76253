/*
 * Maps content URIs to SQLite calls. where and args turn a row URI into an extra "id=?" condition
 * with the id as the first bound argument, and table takes the table name from the first path
 * segment. Queries register their URI for change notifications, and insert, update and delete call
 * notifyChange after changing rows, so open cursors on these URIs are told to refresh.
 */
package com.quabevia.mobile.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 服务器消息和会议记录的 ContentProvider（只供本应用使用）。
 * content://AUTHORITY/表名 是整张表，content://AUTHORITY/表名/id 是一行。
 */
public class DbProvider extends ContentProvider {

	/**
	 * Match codes: one for a whole table, one for a single row.
	 */
	private static final int MATCH_TABLE = 1;
	private static final int MATCH_ROW = 2;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Both tables share the same codes; the table name in the path alone decides which table
		// is used.
		for (String table : new String[] { DbContract.TABLE_SERVER_MSG, DbContract.TABLE_CONFRENCE }) {
			matcher.addURI(DbContract.AUTHORITY, table, MATCH_TABLE);
			// "#" matches only a numeric segment, so .../server_msg/abc does not match.
			matcher.addURI(DbContract.AUTHORITY, table + "/#", MATCH_ROW);
		}
	}

	private DbHelper helper;

	@Override
	public boolean onCreate() {
		// The helper opens the database only on the first getReadableDatabase or
		// getWritableDatabase call.
		helper = new DbHelper(getContext());
		return true;
	}

	/** 行 URI 的条件加上 id；不认识的 URI 抛出 IllegalArgumentException */
	private static String where(Uri uri, String selection) {
		switch (matcher.match(uri)) {
		case MATCH_TABLE:
			return selection;
		case MATCH_ROW:
			// For .../server_msg/5 with selection "read=0", this gives "id=? AND (read=0)" with
			// args ["5", ...]; the parentheses keep an OR in the caller's selection from escaping
			// the id condition.
			return TextUtils.isEmpty(selection) ? "id=?" : "id=? AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** 行 URI 的 id 放在调用者的参数前面 */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (matcher.match(uri) != MATCH_ROW) {
			return selectionArgs;
		}
		// Null selectionArgs is treated as none, so a row URI always gets at least the id
		// argument.
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = String.valueOf(ContentUris.parseId(uri));
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	private static String table(Uri uri) {
		// No validation here: query, update and delete check the URI through where() and insert
		// through its own match before calling this.
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String where = where(uri, selection);
		// 默认按插入顺序：一条消息的各项紧挨着，第一项带日期
		Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where, args(uri, selectionArgs),
				null, null, TextUtils.isEmpty(sortOrder) ? "id ASC" : sortOrder);
		// Cursors are told about notifyChange on this URI or any row URI beneath it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are accepted only on table URIs; a row URI throws.
		if (matcher.match(uri) != MATCH_TABLE) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which is reported as null with no
		// notification.
		if (id < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String where = where(uri, selection);
		int count = helper.getWritableDatabase().delete(table(uri), where, args(uri, selectionArgs));
		// Observers are notified only when at least one row actually changed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String where = where(uri, selection);
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = db.update(table(uri), values, where, args(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// For .../confrence/3 this gives "vnd.android.cursor.item/vnd.quabevia.confrence"; table
		// URIs get the dir form.
		String type = matcher.match(uri) == MATCH_ROW ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
		return type + "vnd.quabevia." + table(uri);
	}
}
