/*
 * Redraws one sync row per SyncEvent, choosing contacts, call records or SMS by type 3, 2 or 1 and
 * ignoring other types. If a box is unchecked while the account's settings enable that type, the
 * box is checked first; this change is made in code, so onCheckedChanged ignores it. The event's
 * time, state and count then go to updateSyncState, and the count decides whether the warning icon
 * appears.
 */
package com.ralsadex.account.activity.datasync;

import com.ralsadex.base.sync.SyncEvent;
import com.ralsadex.base.sync.SyncTask.SyncState;
import com.ralsadex.framework.notification.EventListener;

class SyncStateListener implements EventListener<SyncEvent> {
	final DataSyncActivity activity;
	SyncStateListener(DataSyncActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onEvent(SyncEvent event) {
		SyncState state = event.state;
		int type = event.type;
		long time = event.time;
		switch (type) {
		case 3:
			if (!activity.contactsCheckBox.isChecked() && activity.accountManager != null) {
				// Needs getAccountInfo() and its syncSetting to be non-null whenever a manager
				// exists.
				if (activity.accountManager.getAccountInfo().syncSetting.enableContactsSyncing) {
					activity.contactsCheckBox.setChecked(true);
				}
			}
			activity.updateSyncState(activity.contactProgress, activity.contactsStatusView, time, state, event.count);
			break;
		case 2:
			if (!activity.callRecordsCheckBox.isChecked() && activity.accountManager != null) {
				if (activity.accountManager.getAccountInfo().syncSetting.enableCallRecordsSyncing) {
					activity.callRecordsCheckBox.setChecked(true);
				}
			}
			activity.updateSyncState(activity.callRecordsProgress, activity.callRecordsStatusView, time, state, event.count);
			break;
		case 1:
			if (!activity.smsCheckBox.isChecked() && activity.accountManager != null) {
				if (activity.accountManager.getAccountInfo().syncSetting.enableSMSSyncing) {
					activity.smsCheckBox.setChecked(true);
				}
			}
			activity.updateSyncState(activity.smsProgress, activity.smsStatusView, time, state, event.count);
			break;
		default:
			break;
		}
	}
}
