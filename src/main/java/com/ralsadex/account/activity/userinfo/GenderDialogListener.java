/*
 * Applies a choice from the gender dialog: it closes the dialog, shows the chosen label in sexTv,
 * maps it to a code in unusedText3, and calls updateUserInfo with the current nickname and
 * birthday only when the code differs from the stored gender.
 */
package com.ralsadex.account.activity.userinfo;

import android.content.DialogInterface;

import com.ralsadex.account.china.R;

class GenderDialogListener implements DialogInterface.OnClickListener {

	final UserInformationActivity activity;
	private final String[] items;

	GenderDialogListener(final UserInformationActivity activity, final String[] items) {
		this.activity = activity;
		this.items = items;
	}

	public void onClick(final DialogInterface dialogInterface, final int item) {
		dialogInterface.dismiss();
		this.activity.sexTv.setText(items[item]);
		// Only the label equal to the male string maps to "1"; every other item maps to "2".
		if (this.items[item].toString().equals(this.activity.getString(R.string.male))) {
			this.activity.unusedText3 = "1";
		} else {
			this.activity.unusedText3 = "2";
		}

		// With no account info or no stored gender, the code is kept and shown but no update is
		// made.
		if ((this.activity.accountInfo != null) && (this.activity.accountInfo.gender != null)) {
			if (!this.activity.unusedText3.equals(this.activity.accountInfo.gender)) {
				this.activity.updateUserInfo(this.activity.accountInfo.nickName, this.activity.unusedText3, this.activity.accountInfo.birthday);
			}
		}
	}
}
