/*
 * Click listener set by RollPictureClickBinder after a refresh; it reaches the context through the
 * binder's controller and opens the URL unless it is null.
 */
package com.ralsadex.account.activity.home;

import android.view.View;

class RollPictureUrlClickListener implements View.OnClickListener {
	final RollPictureClickBinder binder;
	private final String url;

	RollPictureUrlClickListener(RollPictureClickBinder binder, String url) {
		this.binder = binder;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		if (this.url != null) {
			HomeRollPicturesController.openUrl(this.binder.controller.context,
					this.url);
		}
	}
}
