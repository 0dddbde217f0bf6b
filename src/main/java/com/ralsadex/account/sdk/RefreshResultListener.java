/*
 * Closes the authorization screen through cancelAndFinish when a refresh result has errorCode 0
 * and the screen is alive. Any other result is ignored, and the listener never unregisters itself.
 */
package com.ralsadex.account.sdk;

import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.framework.notification.KeyedListener;

class RefreshResultListener implements KeyedListener<ResultEvent> {

	final SDKSSOAuthActivity activity;

	RefreshResultListener(SDKSSOAuthActivity act) {
		this.activity= act;
	}

	@Override
	public void onNotify(String key, ResultEvent result) {
		if (result.errorCode == 0 && activity.isActivityAlive()) {
			activity.cancelAndFinish();
		}
	}
}
