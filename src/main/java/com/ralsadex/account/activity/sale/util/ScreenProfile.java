/*
 * Matches the screen size reported by FeedbackCollector against six fixed resolutions and records
 * the match in public static flags.
 */
package com.ralsadex.account.activity.sale.util;

import android.content.Context;

public class ScreenProfile {

	private FeedbackCollector metrics;
	/**
	 * These flags are static and only ever set to true, so all instances share them and a match
	 * from an earlier construction stays set.
	 */
	public static boolean isRes540x960 = false;
	public static boolean isRes1080x1920 = false;
	public static boolean isRes480x854 = false;
	public static boolean isRes480x800 = false;
	public static boolean isRes720x1184 = false;
	public static boolean isRes720x1280 = false;

	public ScreenProfile(Context context) {
		metrics = new FeedbackCollector(context);
		detectResolution(context);
	}

	/**
	 * Checks each resolution in both portrait and landscape order; for example 960x540 sets
	 * isRes540x960. The else-if chain sets at most one flag per call and leaves all of them
	 * untouched for any other size. The getters are called afresh for each comparison.
	 */
	private void detectResolution(Context context) {
		if ((metrics.getScreenWidth(context) == 540 && metrics
				.getScreenHeight(context) == 960)
				|| (metrics.getScreenWidth(context) == 960 && metrics
						.getScreenHeight(context) == 540)) {
			isRes540x960 = true;
		} else if ((metrics.getScreenWidth(context) == 480 && metrics
				.getScreenHeight(context) == 854)
				|| (metrics.getScreenWidth(context) == 854 && metrics
						.getScreenHeight(context) == 480)) {
			isRes480x854 = true;
		} else if ((metrics.getScreenWidth(context) == 1080 && metrics
				.getScreenHeight(context) == 1920)
				|| (metrics.getScreenWidth(context) == 1920 && metrics
						.getScreenHeight(context) == 1080)) {
			isRes1080x1920 = true;
		} else if ((metrics.getScreenWidth(context) == 480 && metrics
				.getScreenHeight(context) == 800)
				|| (metrics.getScreenWidth(context) == 800 && metrics
						.getScreenHeight(context) == 480)) {
			isRes480x800 = true;
		} else if ((metrics.getScreenWidth(context) == 720 && metrics
				.getScreenHeight(context) == 1184)
				|| (metrics.getScreenWidth(context) == 1184 && metrics
						.getScreenHeight(context) == 720)) {
			isRes720x1184 = true;
		} else if ((metrics.getScreenWidth(context) == 720 && metrics
				.getScreenHeight(context) == 1280)
				|| (metrics.getScreenWidth(context) == 1280 && metrics
						.getScreenHeight(context) == 720)) {
			isRes720x1280 = true;
		}
	}
}
