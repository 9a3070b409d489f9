/*
 * A content provider over SQLite. DatabaseHelper creates the single table the first time the
 * database is opened. query, update and delete each pass the caller's selection through
 * selectionFor and argsFor, which narrow it to one row when the URI carries an id. insert accepts
 * only the collection URI and returns the new row's URI under FindCarSettings.CONTENT_URI. Any URI
 * the matcher does not know raises IllegalArgumentException.
 */
package com.galnero.car;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the places in one table, location_table, behind FindCarSettings.CONTENT_URI. An item URI
 * (location_table/<id>) limits each call to that row.
 */
public class FindCarProvider extends ContentProvider {
	static final String AUTHORITY = "com.galnero.car.FindCarProvider";
	static final String TABLE_NAME = "location_table";

	private static final int LOCATIONS = 1;
	private static final int LOCATION_ID = 2;
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME, LOCATIONS);
		sUriMatcher.addURI(AUTHORITY, TABLE_NAME + "/*", LOCATION_ID);
	}

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Schema version 1; onUpgrade is empty, so a higher version number alone would leave
			// an existing table unchanged.
			super(context, "findcar.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ FindCarSettings._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ FindCarSettings.PLACE_TYPE + " INTEGER, "
					+ FindCarSettings.LATITUDE_E6 + " INTEGER, "
					+ FindCarSettings.LONGITUDE_E6 + " INTEGER, "
					+ FindCarSettings.MAP_SCALE + " INTEGER, "
					+ FindCarSettings.PHOTO_DATA + " BLOB, "
					+ FindCarSettings.PLACE_ACCURACY + " REAL, "
					+ FindCarSettings.PLACE_ALIAS_NAME + " TEXT, "
					+ FindCarSettings.PLACE_SAVE_TIME + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		// Only builds the helper; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(TABLE_NAME, projection,
				selectionFor(uri, selection), argsFor(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sUriMatcher.match(uri) != LOCATIONS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = mOpenHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 when the insert fails, which becomes a null URI; a new
		// id of 7 gives CONTENT_URI with "/7" appended.
		return id < 0 ? null : ContentUris.withAppendedId(FindCarSettings.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(TABLE_NAME, values,
				selectionFor(uri, selection), argsFor(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(TABLE_NAME,
				selectionFor(uri, selection), argsFor(uri, selectionArgs));
	}

	/**
	 * An item URI adds "_id=?" to the selection, and argsFor adds the id as its parameter.
	 */
	private static String selectionFor(Uri uri, String selection) {
		// concatenateWhere wraps both parts in parentheses and joins them with AND, or keeps only
		// the id clause when the caller's selection is empty; "a=1" becomes "(a=1) AND (_id=?)".
		return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, FindCarSettings._ID + "=?")
				: selection;
	}

	private static String[] argsFor(Uri uri, String[] selectionArgs) {
		// The id goes after the caller's arguments, matching the id clause that selectionFor
		// places last; for location_table/5 with args {"1"} the result is {"1", "5"}.
		return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}

	private static boolean isItem(Uri uri) {
		// query, update and delete all pass through here, so each of them rejects an unknown URI
		// before the database is touched.
		switch (sUriMatcher.match(uri)) {
		case LOCATIONS:
			return false;
		case LOCATION_ID:
			return true;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
