/*
 * Network listener that asks the controller for fresh pictures only when the network becomes
 * reachable via WiFi; the controller's loading and ten-minute checks still apply.
 */
package com.ralsadex.account.activity.home;

import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.network.NetworkStatusListener;

class RollPicturesNetworkListener implements NetworkStatusListener {
	final HomeRollPicturesController controller;

	RollPicturesNetworkListener(HomeRollPicturesController controller) {
		this.controller = controller;
	}

	@Override
	public void onNetworkStatusChanged(NetworkHelper.NetworkStatus status) {
		if (status == NetworkHelper.NetworkStatus.NetworkReachableViaWiFi)
			this.controller.requestRollPictures();
	}
}
