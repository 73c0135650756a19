/* Stand-in for the separate WeltaNia devtools app's content provider (content://com.weltania.devtools.Provider):
   keeps and logs the rows BRDevtool inserts. */
package com.weltania.devtools;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Provider extends ContentProvider {
	public static final String AUTHORITY = "com.weltania.devtools.Provider";
	private static final String TAG = "Provider";
	private final List<ContentValues> rows = new ArrayList<>();

	/** A copy of the inserted rows, oldest first. */
	public synchronized List<ContentValues> getRows() {
		return new ArrayList<>(rows);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
		TreeMap<String, Object> sorted = new TreeMap<>();
		for (String key : row.keySet()) sorted.put(key, row.get(key));
		Log.i(TAG, "insert " + uri + " " + sorted);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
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
