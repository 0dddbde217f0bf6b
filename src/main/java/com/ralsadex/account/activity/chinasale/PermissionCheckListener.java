/*
 * Writes the permission dialog's checkbox state to the allow_location preference on every toggle.
 * A checked box therefore lets later checkLocation calls skip the prompt once the first-check flag
 * is cleared.
 */
package com.ralsadex.account.activity.chinasale;

import android.widget.CompoundButton;

import com.ralsadex.base.utils.UserCenterPrefs;

class PermissionCheckListener   implements CompoundButton.OnCheckedChangeListener {

	PermissionCheckListener(LocationPermissionTask permissionTask)
	{
		this.permissionTask = permissionTask;
	}
	
	final   LocationPermissionTask permissionTask;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		UserCenterPrefs.putBoolean(this.permissionTask.activity, "allow_location", isChecked);
	}
		
};
