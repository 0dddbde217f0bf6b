/*
 * Copies the consent dialog's checkbox state into activity.allowUserInfoChecked. inflateContent
 * pairs it with AllowDialogEnableListener, which saves that value on either button.
 */
package com.ralsadex.account.activity.datasync;

import android.widget.CompoundButton;

class SyncCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final DataSyncActivity activity;
	SyncCheckChangeListener(DataSyncActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.allowUserInfoChecked = isChecked;
	}
}
