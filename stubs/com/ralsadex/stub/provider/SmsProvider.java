/*
 * Stand-in for Android's SMS and MMS-SMS providers (authorities sms and mms-sms; register this
 * class under both), which Robolectric holds none of: messages, threads and canonical addresses
 * over SQLite with the columns the app's SMS sync uses. A message inserted with an address and no
 * thread gets the thread of that address, and content://mms-sms/threadID?recipient=.. finds or
 * makes the thread of its recipients, as on Android. Not Android's code.
 */
package com.ralsadex.stub.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsProvider extends TableProvider {

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
					+ " person INTEGER, date INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
					+ " type INTEGER, body TEXT)",
			"CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)",
			"CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)"
		};
	}

	@Override
	protected String table(Uri uri, boolean forQuery) {
		if ("sms".equals(uri.getAuthority())) {
			return "sms";
		}
		String path = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		if ("conversations".equals(path)) {
			return "threads";
		}
		return "canonical-addresses".equals(path) ? "canonical_addresses" : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!"threadID".equals(uri.getLastPathSegment())) {
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
		cursor.addRow(new Object[] {threadId(uri.getQueryParameters("recipient"))});
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if ("sms".equals(uri.getAuthority()) && !values.containsKey("thread_id")
				&& !TextUtils.isEmpty(values.getAsString("address"))) {
			values = new ContentValues(values);
			values.put("thread_id", threadId(Collections.singletonList(values.getAsString("address"))));
		}
		return super.insert(uri, values);
	}

	private synchronized long threadId(List<String> recipients) {
		List<Long> ids = new ArrayList<Long>();
		for (String address : recipients) {
			ids.add(find("canonical_addresses", "address", address));
		}
		Collections.sort(ids);
		return find("threads", "recipient_ids", TextUtils.join(" ", ids));
	}

	/**
	 * The id of the row whose column holds value, added when there is none.
	 */
	private long find(String table, String column, String value) {
		Cursor c = db().query(table, new String[] {"_id"}, column + " = ?", new String[] {value}, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues row = new ContentValues();
		row.put(column, value);
		return db().insert(table, null, row);
	}
}
