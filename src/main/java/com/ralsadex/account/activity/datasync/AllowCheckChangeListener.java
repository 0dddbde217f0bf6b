/*
 * Copies the consent dialog's checkbox state into activity.allowUserInfoChecked, which the dialog
 * buttons later save under "allow_user_info". initContent pairs it with AllowDialogSyncListener.
 */
package com.ralsadex.account.activity.datasync;

import android.widget.CompoundButton;

class AllowCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final DataSyncActivity activity;
	AllowCheckChangeListener(DataSyncActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.allowUserInfoChecked = isChecked;
	}
}
