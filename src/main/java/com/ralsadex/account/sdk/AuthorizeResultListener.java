/*
 * Handles the token-request result for the matching app while the screen is alive, unregistering
 * itself on the first match. Success hands the whole result to onTokenReceived. Failure turns auto
 * authorization off, shows the initial tip with a re-enabled continue button, and reports any code
 * other than -5.
 */
package com.ralsadex.account.sdk;

import com.ralsadex.account.china.R;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

class AuthorizeResultListener implements KeyedListener<NotifyResult> {
	
	final SDKSSOAuthActivity activity;

	AuthorizeResultListener(SDKSSOAuthActivity activity) {
		this.activity = activity;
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
			activity.onTokenReceived(result);
		} else {
			activity.autoAuthorize = false;
			activity.authorizeTips.setText(activity.getString(R.string.authorize_tips, activity.appLabel));
			activity.authorizeButton.setText(R.string.continue_str);
			activity.authorizeButton.setEnabled(true);
			// -5: cancelled by the user
			if (-5 != resultCode) {
				// Request kind 0 here, unlike kind 1 for the tips step, so onRequestError can tell
				// the two failures apart.
				activity.onRequestError(0, resultCode);
			}
		}
	}

}
