/*
 * Turns a location fix into a list of nearby service stations. Both callbacks go through
 * handleLocation, which takes the city and district from the fix and looks stations up through the
 * activity's saleManager. It stores the result in activity.nearbyStations and sends message 200 so
 * the handler redraws the list. Failures stop the refresh animation and show a toast instead.
 */
package com.ralsadex.account.activity.chinasale;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;

import java.util.List;

class LocationResultListener implements BDLocationListener {
	final NearbyServiceSiteActivity activity;
	LocationResultListener(NearbyServiceSiteActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		handleLocation(bdLocation);
	}

	@Override
	public void onReceivePoi(BDLocation bdLocation) {
		handleLocation(bdLocation);
	}

	private void handleLocation(BDLocation bdLocation) {
		if (bdLocation != null) {
			double la = bdLocation.getLatitude();
			double ln = bdLocation.getLongitude();
			// Coordinates are scaled to millionths of a degree and truncated only to test for
			// zero. A latitude of 0.0000004 becomes 0, and then no toast appears and the refresh
			// animation is not cleared.
			int latitude = (int) (la * 1E6);
			int longitude = (int) (ln * 1E6);
			if (latitude != 0 && longitude != 0) {
				String addrStr = bdLocation.getCity();
				String address = bdLocation.getDistrict();
				// Drops one trailing 市, so "北京市" is looked up as "北京".
				if (addrStr != null && addrStr.endsWith("市")) {
					addrStr = addrStr.substring(0, addrStr.length() - 1);
				}
				// A missing or empty city or district gives the position-failure toast, and an
				// empty station list gives the no-result toast.
				if (addrStr != null && address != null) {
					if (!TextUtils.isEmpty(addrStr) && !TextUtils.isEmpty(address)) {
						List<HomeStatInfo> nearbyDataList = activity.saleManager.findStations(addrStr, address);
						if (nearbyDataList.size() != 0 && nearbyDataList != null) {
							// An unchanged result sets refreshCount to 1, so the handler shows the
							// "updated to latest" toast instead of the first-success one; this
							// file only ever sets it to 1.
							if (nearbyDataList.equals(activity.nearbyStations)) {
								activity.refreshCount = 1;
							}
							activity.nearbyStations = nearbyDataList;
							activity.messageHandler.sendEmptyMessage(200);
						} else {
							activity.refreshButton.clearAnimation();
							UiHelper.showToastResource(activity, R.string.service_nearby_noresult, false);
						}
					} else {
						activity.refreshButton.clearAnimation();
						UiHelper.showToastResource(activity, R.string.service_position_fail, false);
					}
				} else {
					activity.refreshButton.clearAnimation();
					UiHelper.showToastResource(activity, R.string.service_position_fail, false);
				}
			}
		}
	}
}
