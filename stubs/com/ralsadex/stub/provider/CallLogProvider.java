/*
 * Stand-in for Android's call-log provider (authority call_log, content://call_log/calls), which
 * Robolectric holds none of: one SQLite table with the columns the app's call-log sync uses.
 * Not Android's code.
 */
package com.ralsadex.stub.provider;

import android.net.Uri;

public class CallLogProvider extends TableProvider {

	@Override
	protected String[] schema() {
		return new String[] {
			"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
					+ " date INTEGER, duration INTEGER, name TEXT, new INTEGER DEFAULT 1,"
					+ " is_read INTEGER DEFAULT 0)"
		};
	}

	@Override
	protected String table(Uri uri, boolean forQuery) {
		return uri.getPathSegments().isEmpty() || !"calls".equals(uri.getPathSegments().get(0)) ? null : "calls";
	}
}
