/*
 * Thin wrappers that read and write typed values in the private "usercenter" SharedPreferences
 * file. Every write uses commit, which writes synchronously and returns whether it succeeded;
 * readers supply fixed or caller-given defaults.
 */
package com.ralsadex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserCenterPrefs {
    public static long getLong2(Context context, String key, long defaultValue) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("usercenter", 0).getLong(key, defaultValue);
    }

    /**
     * Returns null when showedtimes has never been stored.
     */
    public static String getShowedTimes(Context context) {
        return context.getSharedPreferences("usercenter", 0).getString("showedtimes", null);
    }

    /**
     * Stores under the showedtimes key that getShowedTimes reads.
     */
    public static boolean setShowedTimes(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("usercenter", 0).edit();
        editor.putString("showedtimes", value);
        return editor.commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("usercenter", 0).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt2(Context context, String key, int defValue) {
        return context.getSharedPreferences("usercenter", 0).getInt(key, defValue);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getIntOrZero(Context context, String key) {
        return context.getSharedPreferences("usercenter", 0).getInt(key, 0);
    }

    /**
     * A missing key reads as an empty string, unlike getShowedTimes, which returns null.
     */
    public static String getString2(Context context, String key) {
        return context.getSharedPreferences("usercenter", 0).getString(key, "");
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("usercenter", 0).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Unlike the other setters, this discards the commit result, so a failed write goes
     * unreported.
     */
    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("usercenter", 0).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Same effect as putString: stores the string under key and returns the commit result.
     */
    public static boolean putStringChecked(Context context, String key, String string) {
        SharedPreferences.Editor editor = context.getSharedPreferences("usercenter", 0).edit();
        editor.putString(key, string);
        return editor.commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean2(Context context, String key) {
        return context.getSharedPreferences("usercenter", 0).getBoolean(key, false);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor e = context.getSharedPreferences("usercenter", 0).edit();
        e.putBoolean(key, value);
        return e.commit();
    }
}
