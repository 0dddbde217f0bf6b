/*
 * Runs when message 200 arrives. It stops the refresh animation, installs a new ServiceSiteAdapter
 * over activity.nearbyStations and picks the toast by refreshCount: 0 means a first result, and
 * any other value means the list was already current. Other message codes are ignored.
 */
package com.ralsadex.account.activity.chinasale;

import android.os.Handler;
import android.os.Message;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;

class NearbyResultHandler extends Handler {
	final NearbyServiceSiteActivity activity;
	NearbyResultHandler(NearbyServiceSiteActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200: {
			activity.refreshButton.clearAnimation();
			ServiceSiteAdapter nearbyAdapter = new ServiceSiteAdapter(activity, activity.nearbyStations);
			activity.stationListView.setAdapter(nearbyAdapter);
			activity.refreshButton.clearAnimation();
			if (activity.refreshCount == 0) {
				UiHelper.showToastResource(activity, R.string.service_nearby_acquire_success, false);
			} else {
				UiHelper.showToastResource(activity, R.string.service_nearby_updated_to_latest, false);
			}
			break;
		}
		default:
			break;
		}
	}
}
