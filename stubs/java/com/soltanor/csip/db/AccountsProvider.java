// Stands in for the SIP module's accounts store behind SipProfile.ACCOUNT_URI (SQLite).
package com.soltanor.csip.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AccountsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.soltanor.csip.db";
	private static final String TABLE = "accounts";
	private static final int ACCOUNTS = 1, ACCOUNT_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, TABLE, ACCOUNTS);
		MATCHER.addURI(AUTHORITY, TABLE + "/#", ACCOUNT_ID);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "csip_accounts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " display_name TEXT, acc_id TEXT, reg_uri TEXT, proxies TEXT, realm TEXT,"
						+ " username TEXT, data TEXT, scheme TEXT, datatype INTEGER, reg_timeout INTEGER,"
						+ " mwi_enabled INTEGER, wizard TEXT, transport INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	// A row URI adds "_id = ?" to the selection and the row id to its arguments.
	private static boolean isRow(Uri uri) {
		switch (MATCHER.match(uri)) {
		case ACCOUNTS:
			return false;
		case ACCOUNT_ID:
			return true;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String where(Uri uri, String selection) {
		return isRow(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		return isRow(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = helper.getWritableDatabase().insert(TABLE, null, values);
		if (rowId < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection),
				whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection),
				whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == ACCOUNT_ID ? "vnd.android.cursor.item/vnd.csip.account"
				: "vnd.android.cursor.dir/vnd.csip.account";
	}
}
