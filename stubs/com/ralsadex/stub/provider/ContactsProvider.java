/*
 * Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric
 * holds none of: raw_contacts and data over SQLite with the columns the app's contact sync uses.
 * A raw contact's display_name is read from its StructuredName row, as Android derives it; a
 * raw-contact delete marks the row deleted unless the caller is a sync adapter. Not Android's code.
 */
package com.ralsadex.stub.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactsProvider extends TableProvider {

	@Override
	protected String[] schema() {
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
				+ " is_super_primary INTEGER DEFAULT 0");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i).append(" TEXT");
		}
		return new String[] {
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
					+ " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)",
			data.append(")").toString(),
			"CREATE VIEW raw_contacts_view AS SELECT r.*, (SELECT data1 FROM data WHERE raw_contact_id = r._id"
					+ " AND mimetype = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
					+ "' LIMIT 1) AS display_name FROM raw_contacts r"
		};
	}

	@Override
	protected String table(Uri uri, boolean forQuery) {
		String path = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		if ("raw_contacts".equals(path)) {
			return forQuery ? "raw_contacts_view" : "raw_contacts";
		}
		return "data".equals(path) ? "data" : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!"raw_contacts".equals(table(uri, false))) {
			return super.delete(uri, selection, selectionArgs);
		}
		if (!uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)) {
			ContentValues deleted = new ContentValues();
			deleted.put("deleted", 1);
			return update(uri, deleted, selection, selectionArgs);
		}
		String rows = withId(uri, selection);
		db().delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
				+ (TextUtils.isEmpty(rows) ? "" : " WHERE " + rows) + ")", selectionArgs);
		return super.delete(uri, selection, selectionArgs);
	}
}
