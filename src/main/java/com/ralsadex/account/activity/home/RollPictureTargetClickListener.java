/*
 * Click listener attached to each page built from the cache; it opens its target URL through the
 * controller's openUrl and does nothing when that URL is null.
 */
package com.ralsadex.account.activity.home;

import android.view.View;

class RollPictureTargetClickListener implements View.OnClickListener {
	final HomeRollPicturesController controller;
	private final String url;

	RollPictureTargetClickListener(HomeRollPicturesController controller,
			String url) {
		this.controller = controller;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		if (this.url != null) {
			HomeRollPicturesController.openUrl(this.controller.context,
					this.url);
		}
	}

}
