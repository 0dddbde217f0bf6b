/*
 * Sends message 200 to the activity's messageHandler, the same what-code that NearbyResultHandler
 * turns into a refresh of the station list.
 */
package com.ralsadex.account.activity.chinasale;

class DelayedResultRunnable implements Runnable {
	final NearbyServiceSiteActivity activity;
	DelayedResultRunnable(NearbyServiceSiteActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageHandler.sendEmptyMessage(200);
	}
}
