package com.ralsadex.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default shared preferences. Writes use commit.
 */
public class PreferenceStore {
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	/**
	 * Returns null for a missing key.
	 */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean putString(Context context, String key, String value) {
		return prefs(context).edit().putString(key, value).commit();
	}

	public static boolean put(Context context, String key, int value) {
		return prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean put(Context context, String key, boolean value) {
		return putBoolean(context, key, value);
	}
}
