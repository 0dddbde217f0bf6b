/*
 * Stand-in base for the phone's own content providers (contacts, SMS, call log), which belong to
 * Android and which Robolectric holds none of: one SQLite database per provider, plain table
 * queries, inserts, updates and deletes (an id at the end of a path selects that row) and
 * applyBatch in one transaction. Not Android's providers; only what the app's sync code uses.
 */
package com.ralsadex.stub.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public abstract class TableProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	protected abstract String[] schema();

	/**
	 * The table (or view, for queries) that uri names; null for an unknown uri.
	 */
	protected abstract String table(Uri uri, boolean forQuery);

	@Override
	public boolean onCreate() {
		final String[] schema = schema();
		helper = new SQLiteOpenHelper(getContext(), getClass().getSimpleName() + ".db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : schema) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	protected SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	protected Context context() {
		return getContext();
	}

	/**
	 * The selection, narrowed to the row whose id ends the path.
	 */
	protected static String withId(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !TextUtils.isDigitsOnly(last)) {
			return selection;
		}
		String byId = "_id = " + last;
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri, true);
		return table == null ? null : db().query(table, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri, false);
		long id = table == null ? -1 : db().insert(table, "_id", values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri, false);
		return table == null ? 0 : db().update(table, values, withId(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri, false);
		return table == null ? 0 : db().delete(table, withId(uri, selection), selectionArgs);
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
