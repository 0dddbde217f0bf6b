/*
 * Click listener for the fourth default banner; it opens a fixed forum URL through the
 * controller's openUrl, using the controller's context.
 */
package com.ralsadex.account.activity.home;

import android.view.View;

class BbsClickListener implements View.OnClickListener {
	final HomeRollPicturesController controller;

	BbsClickListener(HomeRollPicturesController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		HomeRollPicturesController.openUrl(this.controller.context,
				"http://bbs.vendor.example/");
	}
}
