/*
 * Base for LocatDao and AreaDao: holds the shared helper and entity class, caches the ORMLite Dao
 * lazily, and wraps insert, first-row lookup, count and clear.
 */
package com.quabevia.mobile.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 归属地数据库里一张表的 DAO：插入、按列查第一行、计数、清空。
 */
abstract class OrmTable<T, ID> {

	private final LocatDbHelper helper;
	private final Class<T> clazz;
	private Dao<T, ID> dao;

	OrmTable(Context context, Class<T> clazz) {
		this.helper = LocatDbHelper.getInstance(context);
		this.clazz = clazz;
	}

	/**
	 * Synchronized so each table object creates its Dao only once even when called from several
	 * threads.
	 */
	public synchronized Dao<T, ID> getDao() throws SQLException {
		if (dao == null) {
			dao = helper.getDao(clazz);
		}
		return dao;
	}

	public int insert(T data) throws SQLException {
		return getDao().create(data);
	}

	/** 列 column 等于 value 的第一行，没有时返回 null */
	public T queryFirst(String column, Object value) throws SQLException {
		// SelectArg binds value as a statement parameter instead of putting it into the SQL text.
		return getDao().queryBuilder().where().eq(column, new SelectArg(value)).queryForFirst();
	}

	public long count() throws SQLException {
		return getDao().countOf();
	}

	public int clearTable() throws SQLException {
		// Goes through the helper's connection source directly rather than the cached Dao.
		return TableUtils.clearTable(helper.getConnectionSource(), clazz);
	}
}
