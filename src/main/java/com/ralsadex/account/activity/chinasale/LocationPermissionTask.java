/*
 * Asks whether location may be used, unless the allow_location preference is already true, in
 * which case it starts locating directly. The dialog's checkbox goes to PermissionCheckListener
 * and its buttons go to PermissionDialogListener.
 */
package com.ralsadex.account.activity.chinasale;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.base.utils.UserCenterPrefs;

class LocationPermissionTask implements Runnable{

	LocationPermissionTask(ChinaServiceSitesActivity activity)
	{
		this.activity = activity;
	}
	
	final ChinaServiceSitesActivity activity;
	@Override
	public void run() {
		// The preference is read again when the task runs, not when it was posted.
		if(!UserCenterPrefs.getBoolean2(this.activity, "allow_location"))
		{
			ConfirmDialogHelper.showCheckConfirmDialog(this.activity, this.activity.getString(R.string.waring), 0, this.activity.getString(R.string.allow_gps),
					this.activity.getString(R.string.ok), this.activity.getString(R.string.cancel), new PermissionDialogListener(this), new PermissionCheckListener(this));
		}else{
			this.activity.startLocating();
		}
	
	}
	
}
