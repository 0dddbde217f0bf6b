/*
 * Finishes SSOEntryActivity with the outcome of its token request, for the matching app while the
 * screen is alive. It unregisters itself on the first match. A code of 0 returns the token, -5
 * reports a user cancel, and any other code is returned as the error code.
 */
package com.ralsadex.account.sdk;

import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

class SsoResultListener implements KeyedListener<NotifyResult> {
	
	final SSOEntryActivity activity;

	SsoResultListener(SSOEntryActivity cur) {
		this.activity = cur;
	}

	@Override
	public void onNotify(String key, NotifyResult result) {
		if (!activity.appId.equals(result.appId) 
			|| !activity.packageName.equals(result.packageName)
			|| !activity.isActivityAlive())
			return;
		NotificationCenter nc = NotificationCenter.getInstance();
		nc.removeListener(key, this);
		int resultCode = result.resultCode;
		if (resultCode == 0) {
			activity.finishWithToken(result);
		} else {
			if (-5 != resultCode) {
				activity.finishWithError(resultCode, "some network error happened!");
			} else {
				activity.finishWithError(-5, "user cancelled it!");
			}
		}
		// Dismissed on every matched result, success or failure; unmatched results leave the
		// indicator showing.
		UiHelper.dismissLoading();
	}

}
