/*
 * Click listener for the second default banner; it opens the fixed vendor website URL through the
 * controller's openUrl using its context.
 */
package com.ralsadex.account.activity.home;

import android.view.View;

class VendorWebsiteClickListener implements View.OnClickListener {
	final HomeRollPicturesController controller;

	VendorWebsiteClickListener(HomeRollPicturesController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		HomeRollPicturesController.openUrl(this.controller.context,
				"http://www.vendor.example/");
	}
}
