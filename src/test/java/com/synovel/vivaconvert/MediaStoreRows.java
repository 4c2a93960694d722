/*
 * Backs media store queries, inserts and deletes with one in-memory SQLite table whose columns
 * cover what the tests insert. The Uri is ignored, so every path under the authority reaches the
 * same table. Updates change nothing and report 0, and no MIME type is given.
 */
package com.synovel.vivaconvert;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's media store for tests: video rows in an in-memory table, registered for the
 * authority "media".
 */
public class MediaStoreRows extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path makes SQLite open an in-memory database, dropped when shutdown closes it.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
				+ " _size INTEGER, duration INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("video", projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Appends the new row id to the given Uri; SQLite's insert gives -1 when the insert fails.
		return ContentUris.withAppendedId(uri, db.insert("video", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("video", selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public void shutdown() {
		db.close();
	}
}
