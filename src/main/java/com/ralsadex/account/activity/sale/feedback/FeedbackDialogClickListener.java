/*
 * Routes dialog buttons: positive (-1) shows managed dialog 1304 on the activity, negative (-2)
 * sends empty message 1212 to the activity's handler.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

class FeedbackDialogClickListener implements DialogInterface.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	FeedbackDialogClickListener(CollectFeedBackInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == -1) {
			activity.showDialog(1304);
		}
		// The loop body returns at once for any button other than -2, so a positive click stops
		// after showDialog and never reaches the handler.
		while (which != -2) {
			return;
		}

		this.activity.handler.sendEmptyMessage(1212);
	}
}
