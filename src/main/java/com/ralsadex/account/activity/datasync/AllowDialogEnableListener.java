/*
 * Handles the consent dialog that inflateContent shows when a sync checkbox is tapped before
 * consent. Positive grants consent and can start syncing. Negative only saves the refusal.
 */
package com.ralsadex.account.activity.datasync;

import android.content.DialogInterface;

import com.ralsadex.account.AccountContext;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.utils.UserCenterPrefs;

class AllowDialogEnableListener implements DialogInterface.OnClickListener {
	final DataSyncActivity activity;
	AllowDialogEnableListener(DataSyncActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Consent holds for this session, but the stored preference takes the dialog checkbox
			// value, so an unticked box brings the startup dialog back on the next launch.
			activity.userInfoAllowed = true;
			UserCenterPrefs.putBoolean(activity, "allow_user_info",
					activity.allowUserInfoChecked);

			// Without an account manager and sync settings nothing more changes. Otherwise the
			// boxes are enabled, sync is switched on for types 3 and 2 and set from
			// DEFAULT_SMS_ENABLED for type 1, listeners are bound and the syncs are enqueued.
			if ((activity.accountManager != null) && (activity.syncSetting != null)) {
				activity.contactsCheckBox.setEnabled(true);
				activity.callRecordsCheckBox.setEnabled(true);
				activity.smsCheckBox.setEnabled(true);

				((AccountContext) AccountContext.getInstance())
						.setSyncEnabled(3, true);
				((AccountContext) AccountContext.getInstance())
						.setSyncEnabled(2, true);
				((AccountContext) AccountContext.getInstance())
						.setSyncEnabled(1, AccountInfo.DEFAULT_SMS_ENABLED);

				activity.bindListeners();
				activity.syncContacts();
				activity.syncCallRecords();
				if (AccountInfo.DEFAULT_SMS_ENABLED) {
					activity.syncSms();
				}
			}
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			// userInfoAllowed stays false, so the next checkbox tap opens this dialog again.
			activity.allowUserInfoChecked = false;
			UserCenterPrefs.putBoolean(activity, "allow_user_info",
					activity.allowUserInfoChecked);
			break;
		}
	}
}
