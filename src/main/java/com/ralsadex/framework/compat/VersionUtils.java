package com.ralsadex.framework.compat;

import com.ralsadex.framework.util.SdkVersionUtil;

public class VersionUtils {
	public static boolean isAtLeast(int sdk) {
		return SdkVersionUtil.isAtLeast(sdk);
	}
}
