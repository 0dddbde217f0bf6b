/*
 * When the update dialog is dismissed, clears the owner's reference to it and wakes the thread
 * waiting in compareVersion.
 */
package com.ralsadex.account.update;

import android.content.DialogInterface;

class UpdatePromptDismissListener implements DialogInterface.OnDismissListener {

	final UpdatePrompt owner;

	UpdatePromptDismissListener(UpdatePrompt owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.promptDialog = null;
		owner.signalResult();
	}

}
