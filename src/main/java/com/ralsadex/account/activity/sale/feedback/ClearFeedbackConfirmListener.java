/*
 * On a dialog's positive button, starts the activity's upload service, empties the problem and
 * email fields and blanks their stored preference entries, then finishes the activity.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

import com.ralsadex.base.utils.UserCenterPrefs;

class ClearFeedbackConfirmListener implements DialogInterface.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	ClearFeedbackConfirmListener(CollectFeedBackInfoActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// -1 is DialogInterface.BUTTON_POSITIVE; any other button returns here and leaves the form
		// and stored entries untouched.
		if (which != -1) {
			return;
		}

		this.activity.startService(this.activity.uploadIntent);
		this.activity.problemEdit.setText("");
		this.activity.emailEdit.setText("");

		UserCenterPrefs.putStringChecked(activity.getApplicationContext(),
				"suggestrecord", "");
		UserCenterPrefs.putStringChecked(activity.getApplicationContext(),
				"suggestemail", "");

		this.activity.finish();
	}
}
