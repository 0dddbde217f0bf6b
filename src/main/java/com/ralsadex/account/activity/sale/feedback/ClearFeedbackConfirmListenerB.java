/*
 * Works like the other confirm listener: a positive click starts uploadIntent, clears both input
 * fields, blanks the stored record and email preferences and finishes the activity.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

import com.ralsadex.base.utils.UserCenterPrefs;

class ClearFeedbackConfirmListenerB implements DialogInterface.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	ClearFeedbackConfirmListenerB(CollectFeedBackInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == -1) {
			this.activity.startService(this.activity.uploadIntent);
			this.activity.problemEdit.setText("");
			this.activity.emailEdit.setText("");

			// The stored entries are blanked only after startService has been handed uploadIntent
			// and the fields emptied.
			UserCenterPrefs.putStringChecked(
					activity.getApplicationContext(), "suggestrecord", "");
			UserCenterPrefs.putStringChecked(
					activity.getApplicationContext(), "suggestemail", "");
			this.activity.finish();
		}

	}
}
