/*
 * Positive button (-1) shows managed dialog 1304 on the activity; negative button (-2) opens Wi-Fi
 * settings through AppUtils; any other button value returns without action.
 */
package com.ralsadex.account.activity.sale.feedback;

import android.content.DialogInterface;

import com.ralsadex.base.utils.AppUtils;

class NetworkPromptClickListener implements DialogInterface.OnClickListener {

	final CollectFeedBackInfoActivity activity;

	NetworkPromptClickListener(CollectFeedBackInfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == -1) {
			this.activity.showDialog(1304);
		} else {
			if (which != -2)
				return;
			AppUtils.openWifiSettings(this.activity);
		}
	}
}
