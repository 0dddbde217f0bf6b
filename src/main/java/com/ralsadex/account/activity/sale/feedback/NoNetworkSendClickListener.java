/*
 * Handles the prompt shown when there is no network: positive starts the upload service with a
 * no_network flag, clears both input fields and their stored preference entries and finishes the
 * activity; negative opens Wi-Fi settings instead.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.UserCenterPrefs;

class NoNetworkSendClickListener implements DialogInterface.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	NoNetworkSendClickListener(CollectFeedBackInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == -1) {
			// The extra is put on the activity's own uploadIntent object, so any later start of
			// that same intent also carries no_network set to 1.
			this.activity.uploadIntent.putExtra("no_network", 1);
			this.activity.startService(this.activity.uploadIntent);
			this.activity.problemEdit.setText("");
			this.activity.emailEdit.setText("");

			UserCenterPrefs.putStringChecked(activity.getApplicationContext(),
					"suggestrecord", "");
			UserCenterPrefs.putStringChecked(activity.getApplicationContext(),
					"suggestemail", "");
			this.activity.finish();
		} else if (which == -2) {
			AppUtils.openWifiSettings(this.activity);
		}
	}
}
