/*
 * Backs the phone's Contacts and CallLog authorities with one static in-memory SQLite database.
 * Tests fill it through the static helpers, while the provider instances that Robolectric
 * registers read it on the app's queries. install must run first, since it creates the database
 * and the tables that the other helpers write to. query routes on authority and path: call-log
 * URIs go to the calls table, phone lookups and photo requests get their own queries, and
 * everything else reads the phones table.
 */
package com.soltanor.atingtalk2.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's own Contacts and CallLog providers, the host's part: phone rows (name, number,
 * contact id, photo) and call rows (number, type, date, duration) in an in-memory SQLite database.
 */
public class PhoneProvider extends ContentProvider {

	private static SQLiteDatabase db;

	/** Registers both authorities with empty tables. */
	public static void install() {
		// A new database on every install, so each test starts with empty tables.
		db = SQLiteDatabase.create(null);
		// The columns carry the names the Contacts projections use, so the app's projections,
		// selections and sort orders apply unchanged.
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
				+ " data1 TEXT, photo_id INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, data15 BLOB)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER, date INTEGER,"
				+ " duration INTEGER)");
		Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
		// The same class serves both authorities, and every instance reads the one static
		// database.
		Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
	}

	public static void addContact(int contactId, String name, String number) {
		db.execSQL("INSERT INTO phones (contact_id, display_name, data1) VALUES (?, ?, ?)",
				new Object[] { contactId, name, number });
	}

	public static void addCall(String number, int type, long date, long duration) {
		db.execSQL("INSERT INTO calls (number, type, date, duration) VALUES (?, ?, ?, ?)",
				new Object[] { number, type, date, duration });
	}

	public static void setPhoto(int contactId, byte[] photo) {
		// A nonzero photo_id marks the contact as having a photo, and the bytes are what the photo
		// query returns.
		db.execSQL("UPDATE phones SET photo_id = 1, data15 = ? WHERE contact_id = ?",
				new Object[] { photo, contactId });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
			// Every call-log URI runs against the calls table with the app's own projection,
			// selection and sort.
			return db.query("calls", projection, selection, args, null, null, sortOrder);
		}
		String path = uri.getPath();
		if (path.startsWith("/phone_lookup/")) {
			// The last path segment must equal the stored number exactly, with contact_id served
			// as _id.
			return db.query("(SELECT contact_id AS _id, display_name, data1 AS number FROM phones)", projection,
					"number = ?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		}
		if (path.endsWith("/photo")) {
			return db.rawQuery("SELECT data15 FROM phones WHERE contact_id = ? AND data15 IS NOT NULL",
					new String[] { uri.getPathSegments().get(1) });
		}
		return db.query("phones", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
