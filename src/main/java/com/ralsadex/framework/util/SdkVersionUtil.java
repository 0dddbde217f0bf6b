package com.ralsadex.framework.util;

import android.os.Build;

public class SdkVersionUtil {
	public static boolean isAtLeast(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}
}
