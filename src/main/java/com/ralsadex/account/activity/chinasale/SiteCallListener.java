/*
 * Dials a station's service phone when the phone button in its row is tapped, using the adapter's
 * context. The stored servicePhone is trimmed before it is passed on, so it must be non-null.
 */
package com.ralsadex.account.activity.chinasale;

import android.view.View;

import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.account.activity.sale.util.StationDialer;

class SiteCallListener implements View.OnClickListener {
	final ServiceSiteAdapter adapter;
	private final HomeStatInfo info;
	SiteCallListener(ServiceSiteAdapter adapter, HomeStatInfo info) {
		super();
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// 拨打电话
		String phone = info.servicePhone;
		phone = phone.trim();
		StationDialer.dialStationNumber(adapter.context, phone);
	}
}
