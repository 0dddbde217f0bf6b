package com.ralsadex.base.db.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackProviderTest {
	private static final Uri FEEDBACKS = Uri.parse("content://com.ralsadex.account.provider.feedback/feedbacks");

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri insert(long accountId, String message) {
		ContentValues values = new ContentValues();
		values.put("account_id", accountId);
		values.put("message", message);
		values.put("photos", "/sdcard/a.png");
		Uri uri = resolver.insert(FEEDBACKS, values);
		assertNotNull(uri);
		return uri;
	}

	private int count(Uri uri, String accountId) {
		Cursor c = resolver.query(uri, null, "account_id=?", new String[] {accountId}, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void insertQueryUpdateDeleteThroughResolver() {
		Uri first = insert(7, "first");
		Uri second = insert(7, "second");
		insert(8, "other account");

		Cursor c = resolver.query(FEEDBACKS, new String[] {"_id", "message", "report_flag", "create_timestamp"},
				"account_id=?", new String[] {"7"}, null);
		try {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			// newest first by default
			assertEquals(ContentUris.parseId(second), c.getLong(0));
			assertEquals("second", c.getString(1));
			assertEquals(0, c.getInt(2));
			assertNotNull(c.getString(3));
		} finally {
			c.close();
		}

		ContentValues reported = new ContentValues();
		reported.put("report_flag", 1);
		assertEquals(1, resolver.update(first, reported, null, null));
		assertEquals(0, resolver.update(first, reported, "account_id=?", new String[] {"8"}));
		c = resolver.query(first, new String[] {"report_flag"}, null, null, null);
		try {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
		} finally {
			c.close();
		}

		// a single-row delete with a selection removes exactly that row of that account
		assertEquals(0, resolver.delete(second, "account_id=?", new String[] {"8"}));
		assertEquals(1, resolver.delete(second, "account_id=?", new String[] {"7"}));
		assertEquals(0, count(second, "7"));
		assertEquals(1, count(FEEDBACKS, "7"));

		assertEquals(1, resolver.delete(FEEDBACKS, "account_id=?", new String[] {"8"}));
		assertEquals(0, count(FEEDBACKS, "8"));
		assertEquals(1, count(FEEDBACKS, "7"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void queryRejectsColumnsOutsideTheProjection() {
		resolver.query(FEEDBACKS, new String[] {"sqlite_version()"}, null, null, null);
	}
}
