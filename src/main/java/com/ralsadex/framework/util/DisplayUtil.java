package com.ralsadex.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversion (rounded) and the display size in pixels.
 */
public class DisplayUtil {
	public static int dipToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getDisplayWidth(Context context) {
		return getScreenWidth(context);
	}

	public static int getDisplayHeight(Context context) {
		return getScreenHeight(context);
	}
}
