/*
 * Click listener for the first default banner; it opens a fixed shop page URL, query string kept
 * as written, through the controller's openUrl.
 */
package com.ralsadex.account.activity.home;

import android.view.View;

class TmallShopClickListener implements View.OnClickListener {
	final HomeRollPicturesController controller;

	TmallShopClickListener(HomeRollPicturesController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		HomeRollPicturesController.openUrl(this.controller.context,
				"http://shop.example/?spm=p367481339.1.w18514-3529875265.7.4X9F4t&scene=taobao_shop");
	}
}
