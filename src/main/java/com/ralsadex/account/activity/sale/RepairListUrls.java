/*
 * Builds the repair-list endpoint by appending a path to a fixed base address and passing the
 * result through UrlHelper.wrap.
 */
package com.ralsadex.account.activity.sale;

import com.ralsadex.framework.network.UrlHelper;

public class RepairListUrls {
	private static String buildUrl(String path) {
		return UrlHelper.wrap(new StringBuffer("https://outlets.tclclouds.com/")
				.append(path).toString());
	}

	public static String getRepairListUrl() {
		return buildUrl("repairlist");
	}
}
