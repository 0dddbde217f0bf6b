/*
 * Shows the popup window returned by the activity's inflateContent as a drop-down anchored
 * directly under the given image button, with zero x and y offset, on each click.
 */
package com.ralsadex.account.activity.userinfo;

import android.view.View;
import android.widget.ImageButton;

class DropDownOpenListener implements View.OnClickListener {

	private final ImageButton button;
	final UserInformationActivity activity;

	DropDownOpenListener(final UserInformationActivity activity, final ImageButton button) {
		this.activity = activity;
		this.button = button;
	}

	public void onClick(final View view) {
		activity.inflateContent().showAsDropDown(this.button, 0, 0);
	}
}
