package com.ralsadex.base.sync.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.MmsSms;
import android.text.TextUtils;
import android.util.Patterns;

import com.ralsadex.framework.log.Logger;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the mms-sms provider thread ids and recipient addresses.
 */
public final class TelephonyUtil implements ThreadColumns {
	private static final Uri THREAD_ID_URI = Uri
			.parse("content://mms-sms/threadID");
	private static final String PROJECTION_ID[] = { "_id" };
	public static final Uri CONVERSATIONS_URI;
	public static final Uri OBSOLETE_URI;
	/**
	 * Matches `Name <addr>` or `"Name" <addr>`; group 2 is addr.
	 */
	public static final Pattern NAME_ADDR_PATTERN = Pattern
			.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

	/**
	 * Returns the first row's id, or 0 if the query gives no rows; throws IllegalArgumentException
	 * when the query returns no cursor.
	 */
	public static long getOrCreateThreadId(Context context, Set<String> set) {
		android.net.Uri.Builder uriBuilder = THREAD_ID_URI.buildUpon();
		String address;
		// The update clause runs after the body, so the stripped address is the one appended as a
		// "recipient" parameter.
		for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); uriBuilder
				.appendQueryParameter("recipient", address)) {
			address = iterator.next();
			if (isEmailAddress(address))
				address = extractAddress(address);
		}

		Uri uri = uriBuilder.build();
		Cursor cursor = context.getContentResolver().query(uri, PROJECTION_ID,
				null, null, null);
		if (Logger.isDebugEnabled() && cursor != null)
			Logger.debug(
					"TelephonyUtil",
					(new StringBuilder("getOrCreateThreadId cursor cnt: "))
							.append(cursor.getCount()).toString());
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					long l = cursor.getLong(0);
					return l;
				}
				Logger.warn("TelephonyUtil",
						"getOrCreateThreadId returned no rows!");
			} finally {
				cursor.close();
			}
		} else {
			Logger.warn(
					"TelephonyUtil",
					(new StringBuilder("getOrCreateThreadId failed with uri "))
							.append(uri.toString()).toString());
			throw new IllegalArgumentException(
					"Unable to find or allocate a thread ID.");
		}
		return 0L;
	}

	public static String extractAddress(String address) {
		Matcher matcher = NAME_ADDR_PATTERN.matcher(address);
		if (matcher.matches())
			return matcher.group(2);
		else
			return address;
	}

	/**
	 * Null or empty gives false; a display-name wrapper is removed before the email check.
	 */
	public static boolean isEmailAddress(String address) {
		if (TextUtils.isEmpty(address)) {
			return false;
		} else {
			String emailAddress = extractAddress(address);
			return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
		}
	}

	static {
		CONVERSATIONS_URI = Uri.withAppendedPath(MmsSms.CONTENT_URI, "conversations");
		OBSOLETE_URI = Uri.withAppendedPath(CONVERSATIONS_URI, "obsolete");
	}
}
