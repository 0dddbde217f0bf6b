/*
 * Click listener for the third default banner; it opens a fixed forum page URL through the
 * controller's openUrl with the controller's context.
 */
package com.ralsadex.account.activity.home;

import android.view.View;

class TiebaClickListener implements View.OnClickListener {
	final HomeRollPicturesController controller;

	TiebaClickListener(HomeRollPicturesController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		HomeRollPicturesController.openUrl(
				this.controller.context,
				"http://tieba.baidu.com/f?kw=example&fr=index");
	}
}
