/*
 * Opens a map for the station bound to a row when that row's internet button is tapped, passing
 * the station and the adapter's context to StationParser.openMap. The station is fixed when
 * getView creates the listener.
 */
package com.ralsadex.account.activity.chinasale;

import android.view.View;

import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.account.activity.sale.homestat.StationParser;

class SiteNavigateListener implements View.OnClickListener {
	final ServiceSiteAdapter adapter;
	private final HomeStatInfo info;
	SiteNavigateListener(ServiceSiteAdapter adapter, HomeStatInfo info) {
		super();
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		StationParser.openMap(info, adapter.context);
	}
}
