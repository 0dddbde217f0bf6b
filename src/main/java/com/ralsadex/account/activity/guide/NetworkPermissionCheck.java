/*
 * Runnable that WelcomeActivity posts after a two-second delay. Unless "allow_network" is already
 * stored as true, it asks the user with a confirm dialog wired to the button and check listeners.
 * Otherwise it goes straight to the welcome screen's inflateContent.
 */
package com.ralsadex.account.activity.guide;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.base.utils.UserCenterPrefs;

class NetworkPermissionCheck implements Runnable {
	final WelcomeActivity activity;

	NetworkPermissionCheck(WelcomeActivity act) {
		this.activity = act;
	}

	@Override
	public void run() {
		if (!UserCenterPrefs.getBoolean2(this.activity, "allow_network")) {
			ConfirmDialogHelper.showConfirmDialog(this.activity, this.activity.getString(R.string.waring),
					0,this.activity.getString(R.string.allow_network),
					this.activity.getString(R.string.ok),
					this.activity.getString(R.string.cancel),
					new NetworkDialogClickListener(this),
					new NetworkCheckChangeListener(this));
		} else {
			this.activity.inflateContent();
		}
	}
}
