/*
 * Opens the ticket database at schema version 17, with the tables LoginInfo, UserInfo, A2Tickets
 * and IpInfo. Tables are created with IF NOT EXISTS in both onCreate and onOpen, so any missing
 * table is restored each time the database opens. onUpgrade adds columns step by step based on the
 * old version. A version below 6, or an upgrade that throws, drops and recreates the tables, and a
 * downgrade does the same. getDatabase opens the writable handle once and caches it, and
 * createAllTables also stores the handle it receives.
 */
package ralraro.ticketdb;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ralraro.log.LogTrace;

/**
 * 票据文件存储的helper类
 * 
 */
public class TicketDbHelper extends SQLiteOpenHelper {
	public static String databaseName = "WnsDBHelper";

	/**
	 * Cached handle, set either by getDatabase or by createAllTables while getWritableDatabase
	 * runs its callbacks.
	 */
	private SQLiteDatabase mDatabase;

	public TicketDbHelper(Context paramContext) {
		super(paramContext, databaseName, null, 17);
	}

	/**
	 * A LIMIT 0 query returns no rows but still exposes the column names, so getColumnIndex gives
	 * -1 for an absent column. This guards ALTERs that would fail on a duplicate column.
	 */
	private boolean hasColumn(final SQLiteDatabase db, final String table,
			final String columnToCheck) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getColumnIndex(columnToCheck) != -1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Skips null or read-only handles, since table creation needs write access.
	 */
	private void createAllTables(SQLiteDatabase database) {
		if ((null == database) || (database.isReadOnly()))
			return;

		this.mDatabase = database;
		createLoginInfoTable(this.mDatabase);
		createUserInfoTable(this.mDatabase);
		createA2TicketsTable(this.mDatabase);
		createIpInfoTable(this.mDatabase);
		return;
	}

	/**
	 * The drops share one transaction. If one throws, endTransaction runs without the success mark
	 * and none of them take effect. IpInfo is not among the tables dropped.
	 */
	private void dropAllTables(SQLiteDatabase db) {
		if (db == null) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database Object is NULL", null);
			return;
		}

		try {
			db.beginTransaction();
			db.execSQL("DROP TABLE IF EXISTS UserInfo");
			db.execSQL("DROP TABLE IF EXISTS LoginInfo");
			db.execSQL("DROP TABLE IF EXISTS A2Tickets");
			db.setTransactionSuccessful();
		} catch (SQLException localSQLException) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database deleteAllTable exception", localSQLException);
			return;
		} finally {
			db.endTransaction();
		}
		return;
	}

	/**
	 * 返回SQLiteDatabase对象
	 */
	public SQLiteDatabase getDatabase() {
		// Checked again inside the lock so only one thread opens the database. Any Throwable is
		// logged and null is returned, and store methods turn a null handle into a null or false
		// result.
		if (this.mDatabase == null) {
			try {
				synchronized (this) {
					if (this.mDatabase == null) {
						this.mDatabase = getWritableDatabase();
					}
				}
			} catch (Throwable t) {
				LogTrace.autoTrace(16, "Ticket/Account",
						"Database getWritableDatabase exception", t);
			}
		}
		return this.mDatabase;
	}

	/**
	 * Each create method logs and swallows its own SQLException, so one failing table does not
	 * stop the others in createAllTables.
	 */
	protected void createLoginInfoTable(SQLiteDatabase db) {
		if (db == null) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database Object is NULL", null);
			return;
		}
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS LoginInfo(_id INTEGER PRIMARY KEY autoincrement,account TEXT , UID BLOB , B2_KEY BLOB , GTKEY_B2 BLOB , VERSION INTEGER , A2Hash INTEGER , LOGIN_TYPE INTEGER );");
		} catch (SQLException localSQLException) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database createB2TicketListTable exception",
					localSQLException);
		}
	}

	protected void createUserInfoTable(SQLiteDatabase db) {
		if (db == null) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database Object is NULL", null);
			return;
		}
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS UserInfo(_id INTEGER PRIMARY KEY autoincrement,account TEXT,uin TEXT,loginType INTEGER,age INTEGER,faceId INTEGER,gender INTEGER,sig BLOB,skey BLOB,longinTime INTEGER,nickName TEXT,uid  TEXT, local_loginType  INTEGER,REGISTER INTEGER,CITY TEXT,COUNTRY TEXT,CLOSED INTEGER,LOGO TEXT,PROVINCE TEXT,OPEN_ID TEXT );");
		} catch (SQLException localSQLException) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database createUserInfoTable exception", localSQLException);
		}
	}

	protected void createIpInfoTable(SQLiteDatabase db) {
		if (db == null) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database Object is NULL", null);
			return;
		}
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS IpInfo(_id INTEGER PRIMARY KEY autoincrement,ip BLOB,port INTEGER,type INTEGER,mccmnc INTEGER );");
		} catch (SQLException localSQLException) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database createIpInfoTable exception", localSQLException);
		}
	}

	protected void createA2TicketsTable(SQLiteDatabase db) {
		if (db == null) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database Object is NULL", null);
			return;
		}
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS A2Tickets(_id INTEGER PRIMARY KEY autoincrement,account TEXT,a2 BLOB,skey BLOB,vkey BLOB,openid BLOB,version TEXT,openkey BLOB);");
		} catch (SQLException localSQLException) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database createA2InfoTable exception", localSQLException);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAllTables(db);
	}

	/**
	 * Drops the three ticket and user tables and rebuilds them empty, so stored tickets are lost.
	 * IpInfo keeps its rows.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogTrace.autoTrace(16, "Ticket/Account",
				"Downgrade database from version " + oldVersion + " to "
						+ newVersion, null);

		if (db == null) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database Object is NULL", null);
			return;
		}

		try {
			dropAllTables(db);
			onCreate(db);
		} catch (SQLException localSQLException) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database onDowngrade exception", localSQLException);
		}
		return;
	}

	/**
	 * 打开数据库时创建缺少的表
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		createAllTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogTrace.autoTrace(16, "Ticket/Account",
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion, null);

		if (db == null) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database Object is NULL", null);
			return;
		}

		// Passes control to onDowngrade with the two version numbers swapped.
		if (oldVersion > newVersion) {
			onDowngrade(db, newVersion, oldVersion);
			return;
		}

		try {
			// Old version numbers are handled cumulatively. Example: from version 9 the A2Hash,
			// UserInfo and LOGIN_TYPE steps run, while the VERSION column step is skipped.
			if (oldVersion < 6) {
				dropAllTables(db);
				onCreate(db);
			} else {
				if (oldVersion < 7)
					db.execSQL("ALTER TABLE LoginInfo ADD COLUMN VERSION INTEGER(6)");

				if (oldVersion < 10)
					db.execSQL("ALTER TABLE LoginInfo ADD COLUMN A2Hash INTEGER");

				// The seven REGISTER to OPEN_ID ALTERs are not guarded. If any of those columns
				// already exists, the SQLException goes to the catch below and the tables are
				// rebuilt.
				if (oldVersion < 15) {
					db.execSQL("ALTER TABLE UserInfo ADD COLUMN REGISTER INTEGER ");
					db.execSQL("ALTER TABLE UserInfo ADD COLUMN CITY TEXT ");
					db.execSQL("ALTER TABLE UserInfo ADD COLUMN COUNTRY TEXT ");
					db.execSQL("ALTER TABLE UserInfo ADD COLUMN CLOSED INTEGER ");
					db.execSQL("ALTER TABLE UserInfo ADD COLUMN LOGO TEXT ");
					db.execSQL("ALTER TABLE UserInfo ADD COLUMN PROVINCE TEXT ");
					db.execSQL("ALTER TABLE UserInfo ADD COLUMN OPEN_ID TEXT ");
					if (!hasColumn(db, "UserInfo", "uid"))
						db.execSQL("ALTER TABLE UserInfo ADD COLUMN uid  TEXT");
					if (!hasColumn(db, "UserInfo", "local_loginType"))
						db.execSQL("ALTER TABLE UserInfo ADD COLUMN local_loginType  INTEGER");
				}

				if ((oldVersion < 17) && (!hasColumn(db, "LoginInfo", "LOGIN_TYPE"))) {
					db.execSQL("ALTER TABLE LoginInfo ADD COLUMN LOGIN_TYPE   INTEGER");
				}
			}
		} catch (SQLException localSQLException1) {
			// ALTERs that already ran stay applied, and then the tables are dropped and recreated,
			// which discards stored tickets.
			LogTrace.autoTrace(16, "Ticket/Account",
					"Database Exception : ", localSQLException1);
			try {
				dropAllTables(db);
				onCreate(db);
			} catch (SQLException localSQLException2) {
				LogTrace.autoTrace(16, "Ticket/Account",
						"WTF...", localSQLException2);
			}
		}
		return;
	}
}
