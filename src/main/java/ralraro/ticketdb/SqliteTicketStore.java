/*
 * Keeps login tickets in the LoginInfo table, one row per account and login type, with the B2, key
 * and UID fields encrypted. Reads choose a cryptor from the row's stored VERSION. Writes always
 * encrypt with the version-17 cryptor and store VERSION 17. A row read with version 15 or lower is
 * saved again at once, so old rows move to the current scheme on first read. Database errors are
 * logged and reported as null or false.
 */
package ralraro.ticketdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import ralraro.crypt.BaseCryptor;
import ralraro.crypt.ConfigKeyCryptor;
import ralraro.crypt.DeviceIdCryptor;
import ralraro.crypt.FixedKeyCryptor;
import ralraro.crypt.WifiKeyCryptor;
import ralraro.log.LogTrace;

import com.tencent.base.Global;
import com.tencent.wns.data.B2Ticket;

/**
 * 从数据库读取票据信息
 * 
 */
public class SqliteTicketStore extends TicketStore {
	private TicketDbHelper dbHelper;

	public SqliteTicketStore(Context context) {
		dbHelper = new TicketDbHelper(context);
	}

	/**
	 * Maps a stored version to its cryptor: below 8 uses the fixed key, exactly 8 the Wi-Fi key, 9
	 * to 15 the config key bound to the uin, and 16 or above the device id. Example: a row with
	 * VERSION 12 decrypts with ConfigKeyCryptor, and one with VERSION 17 with DeviceIdCryptor.
	 */
	private BaseCryptor chooseTicketCodec(int version, String uin) {
		BaseCryptor cryptor = null;
		if (version < 8) {
			cryptor = new FixedKeyCryptor();
		} else if (version == 8) {
			cryptor = new WifiKeyCryptor(Global.getContext());
		} else if (version <= 15) {
			cryptor = new ConfigKeyCryptor(Global.getContext(), uin);
		} else {
			cryptor = new DeviceIdCryptor();
		}

		return cryptor;
	}

	/**
	 * Close failures are only logged, so cleanup in a finally block cannot replace the exception
	 * that is already in flight.
	 */
	private void closeQuietly(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				LogTrace.autoTrace(16, "Ticket/Account",
						"cursor close err", e);
			}
		}
	}

	/**
	 * Tries an update first and inserts only when no row matched, so an existing account and type
	 * pair is overwritten instead of duplicated. An insert failure is thrown on to the caller.
	 * Null values, as buildValues returns for bad input, make it return without writing anything.
	 */
	private void atomicUpdateOrInsert(String table, String whereClause,
			String[] whereArgs, ContentValues values) {
		SQLiteDatabase db = this.dbHelper.getDatabase();
		if ((db == null) || (TextUtils.isEmpty(table)) || (values == null)) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"atomicUpdateOrInsert args illegal", null);
			return;
		}

		int updateCount = db.update(table, values, whereClause, whereArgs);
		if (updateCount <= 0)
			db.insertOrThrow(table, null, values);
	}

	/**
	 * Callers pass the database or the ticket as obj, so one check covers both an empty user id
	 * and a missing object.
	 */
	private boolean hasNullArgs(String userid, Object obj) {
		if ((obj == null) || (TextUtils.isEmpty(userid))) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"args is null", null);
			return true;
		}
		return false;
	}

	/**
	 * Returns null for an empty account or a null ticket. Encrypting with version 17 matches the
	 * VERSION column written below, so a later read picks DeviceIdCryptor again.
	 */
	private ContentValues buildValues(String account, B2Ticket ticket,
			int loginType) {
		if (hasNullArgs(account, ticket)) {
			return null;
		}
		ContentValues values = new ContentValues();

		BaseCryptor codec = chooseTicketCodec(17, account);

		values.put("account", account);
		values.put("B2_KEY", codec.encrypt(ticket.getB2()));
		values.put("GTKEY_B2", codec.encrypt(ticket.getKey()));
		values.put("UID", codec.encrypt(ticket.getUid()));
		values.put("VERSION", Integer.valueOf(17));
		values.put("A2Hash", Integer.valueOf(ticket.getA2Hash()));
		values.put("LOGIN_TYPE", Integer.valueOf(loginType));

		return values;
	}

	/**
	 * Only the first matching row is read. The uin must parse as a long for the ticket's uin to be
	 * set.
	 */
	@Override
	public B2Ticket getB2Ticket(String uin, int loginType) {
		LogTrace.autoTrace(2, "Ticket/Account",
				"getB2Ticket ,uin=" + uin + ",type=" + loginType, null);

		B2Ticket ticket = null;
		Cursor cursor = null;
		SQLiteDatabase db = this.dbHelper.getDatabase();
		
		if (hasNullArgs(uin, db)) {
			return null;
		}
		
		try {
			cursor = db.rawQuery(
					"select B2_KEY,GTKEY_B2,UID,VERSION,A2Hash from LoginInfo where account="
							+ "?" + "  and " + "LOGIN_TYPE  " + "=" + "?",
					new String[] { uin, String.valueOf(loginType) });

			if ((cursor != null) && cursor.moveToNext()) {
				int version = cursor.getInt(3);
				BaseCryptor codec = chooseTicketCodec(version, uin);

				ticket = new B2Ticket();
				ticket.setB2(codec.decrypt(cursor.getBlob(0)));
				ticket.setKey(codec.decrypt(cursor.getBlob(1)));
				ticket.setUid(codec.decrypt(cursor.getBlob(2)));
				ticket.setA2Hash(cursor.getInt(4));
				ticket.setUin(Long.valueOf(uin).longValue());
				// After this, a row at version 15 or lower is rewritten through saveB2Ticket while
				// the cursor is still open, and the finally block closes the cursor afterwards.
				ticket.setVersion(version);

				// 旧版本加密的票据用当前版本重新保存
				if (version <= 15)
					saveB2Ticket(uin, ticket, loginType);
			}
		} catch (Exception e) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"db exception", e);
			
		} catch (NoSuchMethodError e) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"db exception", e);
		} finally {
			closeQuietly(cursor);
		}

		return ticket;
	}

	/**
	 * True means the write ran without throwing. That includes the case where buildValues returned
	 * null and nothing was written.
	 */
	@Override
	public boolean saveB2Ticket(String uin, B2Ticket ticket, int loginType) {
		boolean result = false;

		SQLiteDatabase db = dbHelper.getDatabase();
		if (hasNullArgs(uin, db)) {
			return false;
		}
		
		try {
			ContentValues values = buildValues(uin, ticket, loginType);
			String[] whereArgs = new String[] { uin, String.valueOf(loginType) };
			atomicUpdateOrInsert(
					"LoginInfo",
					"account="
							+ "?" + "   and  " + "LOGIN_TYPE" + "=" + "?"
							+ " ", whereArgs, values);
			result = true;
		} catch (Exception e) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"db exception", e);
		}

		return result;
	}

	/**
	 * Returns true only when at least one row was deleted. The uid argument is matched against the
	 * account column.
	 */
	@Override
	public boolean removeB2Ticket(String uid, int loginType) {
		boolean result = false;

		SQLiteDatabase db = dbHelper.getDatabase();
		if (hasNullArgs(uid, db)) {
			return false;
		}
		
		try {
			String where = "account=?" + "  and  " + "LOGIN_TYPE" + "=?";
			if (db.delete("LoginInfo", where,
					new String[] { uid, String.valueOf(loginType) }) > 0) {
				result = true;
			}
		} catch (final Exception e) {
			LogTrace.autoTrace(16, "Ticket/Account",
					"db exception", e);
		}

		return result;
	
	}
}
