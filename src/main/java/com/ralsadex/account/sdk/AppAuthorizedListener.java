/*
 * Updates the authorization screen once a notification reports whether this app is already
 * authorized. It acts only when the result's appId and packageName match the screen and the screen
 * is still alive. In that case it unregisters itself from NotificationCenter, so later
 * notifications under the same key are not handled. A non-zero result code leaves the screen
 * unchanged.
 */
package com.ralsadex.account.sdk;

import com.ralsadex.account.china.R;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

class AppAuthorizedListener implements KeyedListener<NotifyResult> {
	
	final SDKSSOAuthActivity activity;

	AppAuthorizedListener(SDKSSOAuthActivity cur) {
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
			Boolean appAuthorized = (Boolean) result.getExtra("APP_AUTHORIZED");
			// A missing APP_AUTHORIZED extra is treated as not authorized, so authorizePending
			// becomes false.
			activity.authorizePending = appAuthorized != null ? appAuthorized : false;
			
			// While pending, the button's enabled state is left as it is; otherwise the initial
			// prompt returns and the button is re-enabled so the user can start authorization.
			if (activity.authorizePending) {
				activity.authorizeTips.setText(activity.getString(R.string.authorize_tips2, activity.appLabel));
				activity.authorizeButton.setText(activity.getString(R.string.continue_str));
			} else {
				activity.authorizeTips.setText(activity.getString(R.string.authorize_tips, activity.appLabel));
				activity.authorizeButton.setText(R.string.authorize);
				activity.authorizeButton.setEnabled(true);
			}
		}
	}
}
