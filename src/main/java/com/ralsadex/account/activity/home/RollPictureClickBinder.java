/*
 * Runnable that the controller posts to the UI thread after a refresh; it gives the page view at
 * its index a listener opening its URL.
 */
package com.ralsadex.account.activity.home;

class RollPictureClickBinder implements Runnable {
	final HomeRollPicturesController controller;
	private final int index;
	private final String url;

	RollPictureClickBinder(HomeRollPicturesController controller, int index,
			String url) {
		this.controller = controller;
		this.index = index;
		this.url = url;
	}

	public void run() {
		controller.pageViews.get(this.index).setOnClickListener(
				new RollPictureUrlClickListener(this, url));
	}
}
