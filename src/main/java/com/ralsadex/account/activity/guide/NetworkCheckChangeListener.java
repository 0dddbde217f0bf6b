/*
 * Stores the state of the allow-network dialog's compound button under the "allow_network"
 * preference as soon as it changes, regardless of which dialog button is pressed later.
 */
package com.ralsadex.account.activity.guide;

import android.widget.CompoundButton;

import com.ralsadex.base.utils.UserCenterPrefs;

class NetworkCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final NetworkPermissionCheck permissionCheck;

	NetworkCheckChangeListener(NetworkPermissionCheck perCheck) {
		this.permissionCheck = perCheck;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		UserCenterPrefs.putBoolean(this.permissionCheck.activity, "allow_network",
				isChecked);
	}
}
