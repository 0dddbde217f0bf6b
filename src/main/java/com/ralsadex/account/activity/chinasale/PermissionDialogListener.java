/*
 * Handles the permission dialog's buttons. Positive starts locating without saving anything, and
 * negative stores allow_location as false, so only the checkbox can save consent.
 */
package com.ralsadex.account.activity.chinasale;

import android.content.DialogInterface;

import com.ralsadex.base.utils.UserCenterPrefs;

class PermissionDialogListener implements DialogInterface.OnClickListener {

	PermissionDialogListener(LocationPermissionTask permissionTask)
	{
		this.permissionTask = permissionTask;
	}
	final   LocationPermissionTask   permissionTask;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	
		switch(which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			this.permissionTask.activity.startLocating();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			UserCenterPrefs.putBoolean(this.permissionTask.activity, "allow_location", false);
			break;
		}
	}
};
