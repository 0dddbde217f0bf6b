package com.ralsadex.account.ui;

import android.view.View;

/**
 * Toggles the not-remind checkbox when its surrounding layout is clicked.
 */
class NotRemindToggleListener implements View.OnClickListener {
	final AlertController controller;
	
	NotRemindToggleListener(AlertController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		// A click anywhere in the row flips the box, which in turn fires the listener passed to
		// setCheckBox.
		controller.notRemindCheckBox.setChecked(!controller.notRemindCheckBox.isChecked());
	}
}
