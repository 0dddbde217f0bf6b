/*
 * Turns a location fix into the nearby-stations page: the plain and POI callbacks share one
 * handler that records city and district on the activity and then opens the page or shows a
 * failure toast.
 */
package com.ralsadex.account.activity.chinasale;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;

class LocationReceiver  implements BDLocationListener{

	LocationReceiver(ChinaServiceSitesActivity activity)
	{
		this.activity = activity;
	}
	final ChinaServiceSitesActivity activity;
	
	private  void    handleLocation(BDLocation location)
	{
		if (location == null)
			return;
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// Coordinates are scaled to millionths of a degree and truncated; a fix whose latitude or
		// longitude becomes 0 (e.g. 0.0000004) is ignored without a toast.
		int lat = (int) (latitude * 1E6);
		int lon = (int) (longitude * 1E6);
		if (lat != 0 && lon != 0) {
			// A fix without city information leaves city null.
			activity.city = location.getCity() == null ? null
					: new StringBuilder(String.valueOf(location.getCity())).toString();
			activity.district = location.getDistrict();

			// A trailing 市 is dropped before the city is passed on, e.g. "北京市" becomes "北京".
			if (activity.city != null && activity.city.endsWith("市")) {
				activity.city = activity.city.substring(0,
						activity.city.length() - 1);
			}

			// Both names are required because the nearby page looks up stations by city and
			// district.
			if (activity.city != null && activity.district != null) {
				activity.openNearbyPage();

			} else {
				UiHelper.showToastResource(activity, R.string.service_position_fail,
						false);
			}
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		handleLocation(location);
	}

	@Override
	public void onReceivePoi(BDLocation location) {
		handleLocation(location);
	}
}
