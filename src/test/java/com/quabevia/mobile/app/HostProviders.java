package com.quabevia.mobile.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * What a device has and Robolectric lacks: the system contacts and call log providers, each a
 * small SQLite store with the tables and the phone view the app reads. Tests put their input there.
 */
public final class HostProviders {

	private HostProviders() {
	}

	/** Registers both providers for the current test and returns the contacts one. */
	public static Contacts install() {
		// The call log is registered too, but only the contacts provider is handed back for tests
		// to fill.
		Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
		return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** A table per path ("data/phones" → "data_phones"); a trailing number is the row id. */
	public abstract static class Store extends ContentProvider {
		SQLiteDatabase db;

		abstract String[] schema();

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so every provider instance starts empty.
			db = SQLiteDatabase.create(null);
			for (String sql : schema()) {
				db.execSQL(sql);
			}
			return true;
		}

		private static String table(Uri uri) {
			StringBuilder t = new StringBuilder();
			for (String s : uri.getPathSegments()) {
				// Every all-digit segment is skipped, not only the last one: "raw_contacts/7" maps
				// to "raw_contacts".
				if (!s.matches("\\d+")) {
					t.append(t.length() == 0 ? "" : "_").append(s);
				}
			}
			return t.toString();
		}

		private static String where(Uri uri, String selection) {
			String last = uri.getLastPathSegment();
			// A URI with no path, or with no trailing id, keeps the caller's selection unchanged.
			if (last == null || !last.matches("\\d+")) {
				return selection;
			}
			// "raw_contacts/7" with selection "a OR b" becomes "_id=7 AND (a OR b)". The
			// parentheses keep the OR inside the id filter.
			return "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insertOrThrow throws on failure rather than returning -1, so a bad row fails the
			// test instead of yielding a "/-1" URI.
			Uri row = ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
			// Observers of the new row's URI, or of an ancestor watched with descendants, are
			// notified.
			getContext().getContentResolver().notifyChange(row, null);
			return row;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int n = db.delete(table(uri), where(uri, selection), args);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int n = db.update(table(uri), values, where(uri, selection), args);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Raw contacts with name and phone data rows, and the phone view (Phone.CONTENT_URI). */
	public static class Contacts extends Store {
		@Override
		String[] schema() {
			// The phone view gives one row per phone data row. contact_id is the raw contact id. A
			// missing name leaves display_name null, and a missing photo row gives photo_id 0.
			return new String[] {
					"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)",
					"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, "
							+ "data1 TEXT, data2 TEXT, data15 BLOB, photo_id INTEGER)",
					"CREATE VIEW data_phones AS SELECT p._id AS _id, p.raw_contact_id AS contact_id, n.data1 AS display_name, "
							+ "p.data1 AS data1, p.data2 AS data2, IFNULL(f._id, 0) AS photo_id FROM data p "
							+ "LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = '"
							+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' "
							+ "LEFT JOIN data f ON f.raw_contact_id = p.raw_contact_id AND f.mimetype = '"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "' "
							+ "WHERE p.mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" };
		}

		/** Adds a contact the way a contacts app does: a raw contact, its name, its numbers. */
		public long add(String name, String... numbers) {
			ContentValues raw = new ContentValues();
			raw.putNull(ContactsContract.RawContacts.ACCOUNT_TYPE);
			// The raw contact's id is taken from the URI that the insert returns.
			long id = ContentUris.parseId(getContext().getContentResolver()
					.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
			ContentValues n = new ContentValues();
			n.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			n.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			n.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
			getContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, n);
			// A contact added with no numbers has no row in the phone view.
			for (String number : numbers) {
				ContentValues p = new ContentValues();
				p.put(ContactsContract.Data.RAW_CONTACT_ID, id);
				p.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				p.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
				// Every number is stored as a mobile number.
				p.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				getContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, p);
			}
			return id;
		}

		/** Gives the contact a photo: a photo data row, whose id every row of the contact shows as its photo_id. */
		public long addPhoto(long rawContactId, byte[] photo) {
			ContentValues f = new ContentValues();
			f.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			f.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			f.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
			long id = ContentUris.parseId(getContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, f));
			ContentValues link = new ContentValues();
			link.put(ContactsContract.Data.PHOTO_ID, id);
			// The URI carries no id, so every data row of the contact is updated, the photo row
			// included. The view itself takes photo_id from the photo row's _id through its join.
			getContext().getContentResolver().update(ContactsContract.Data.CONTENT_URI, link,
					ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId, null);
			return id;
		}
	}

	/** The call log's calls table (CallLog.Calls.CONTENT_URI). */
	public static class Calls extends Store {
		@Override
		String[] schema() {
			return new String[] { "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, "
					+ "date INTEGER, duration INTEGER, type INTEGER, new INTEGER)" };
		}
	}
}
