/*
 * Handles the consent dialog that initContent shows when "allow_user_info" is not stored as true.
 * Positive grants consent and starts syncing. Negative saves the refusal and turns every sync type
 * off. Both buttons change sync state only when the activity has an account manager and sync
 * settings.
 */
package com.ralsadex.account.activity.datasync;

import android.content.DialogInterface;

import com.ralsadex.account.AccountContext;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.utils.UserCenterPrefs;

class AllowDialogSyncListener implements DialogInterface.OnClickListener {
	final DataSyncActivity activity;
	AllowDialogSyncListener(DataSyncActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Unlike AllowDialogEnableListener, userInfoAllowed is set only when an account is
			// loaded, so without one, later checkbox taps still reopen the consent dialog. The
			// saved preference is the dialog checkbox value.
			if (activity.accountManager != null && activity.syncSetting != null) {
				activity.userInfoAllowed = true;
				UserCenterPrefs.putBoolean(activity, "allow_user_info",
						activity.allowUserInfoChecked);

				((AccountContext) AccountContext.getInstance())
						.setSyncEnabled(3, true);
				((AccountContext) AccountContext.getInstance())
						.setSyncEnabled(2, true);
				((AccountContext) AccountContext.getInstance())
						.setSyncEnabled(1, AccountInfo.DEFAULT_SMS_ENABLED);

				// Draws the current state, attaches the checkbox change listeners and registers
				// the sync listener. Only then are contacts and call records enqueued, and SMS too
				// when DEFAULT_SMS_ENABLED is true.
				activity.bindListeners();
				activity.syncContacts();
				activity.syncCallRecords();
				if (AccountInfo.DEFAULT_SMS_ENABLED) {
					activity.syncSms();
				}
			}

			break;
		case DialogInterface.BUTTON_NEGATIVE:
			activity.allowUserInfoChecked = false;
			UserCenterPrefs.putBoolean(activity, "allow_user_info",
					activity.allowUserInfoChecked);

			if (activity.accountManager != null && activity.syncSetting != null) {
				// The boxes are unchecked before the flags for types 3, 2 and 1 are cleared.
				// Change listeners are not attached on this path, so unchecking starts no task
				// updates.
				activity.contactsCheckBox.setChecked(false);
				activity.callRecordsCheckBox.setChecked(false);
				activity.smsCheckBox.setChecked(false);
				
				((AccountContext) AccountContext.getInstance())
						.setSyncEnabled(3, false);
				((AccountContext) AccountContext.getInstance())
						.setSyncEnabled(2, false);
				((AccountContext) AccountContext.getInstance())
						.setSyncEnabled(1, false);
			}
			break;
		}
	}
}
