/*
 * Records the button pressed on the update dialog in the owner's userChoice: positive gives 3,
 * negative gives 1, and any other button leaves the value unchanged.
 */
package com.ralsadex.account.update;

import android.content.DialogInterface;

class UpdatePromptClickListener implements DialogInterface.OnClickListener {

	final UpdatePrompt owner;
	UpdatePromptClickListener(UpdatePrompt owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			owner.userChoice = 3;
		} else
			if (DialogInterface.BUTTON_NEGATIVE == which) {
				owner.userChoice = 1;
			}
	}
	
}
