package com.ralsadex.account.sdk;

import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.framework.notification.KeyedListener;

class RefreshResultListener implements KeyedListener<ResultEvent> {

	final SDKSSOAuthActivity activity;

	RefreshResultListener(SDKSSOAuthActivity act) {
		this.activity= act;
	}

	@Override
	public void onResult(String key, ResultEvent result) {
		if (result.resultCode == 0 && activity.isActivityAlive()) {
			activity.cancelAndFinish();
		}
	}
}
