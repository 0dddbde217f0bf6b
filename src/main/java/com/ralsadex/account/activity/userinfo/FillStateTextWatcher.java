/*
 * Keeps the activity's nextButton enabled only while there is a real entry: text that is neither
 * empty nor equal to the unfilled placeholder string.
 */
package com.ralsadex.account.activity.userinfo;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.ralsadex.account.china.R;

class FillStateTextWatcher implements TextWatcher {

	final UserInformationActivity activity;

	FillStateTextWatcher(final UserInformationActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(final Editable editable) {
		String text = this.activity.editText.getText().toString();
		// Reads the activity's edit field directly rather than the passed Editable; empty text and
		// the placeholder both count as unfilled and disable the button.
		if (!TextUtils.isEmpty(text) && !text.equals(this.activity.getString(R.string.user_info_unfill_title))) {
			this.activity.enableButton(this.activity.nextButton);
		} else {
			this.activity.disableButton(this.activity.nextButton);
		}
	}

	/**
	 * Before a change, the check uses the activity's editValue instead of the field, so the button
	 * follows that value until afterTextChanged re-checks the new text.
	 */
	public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
		if (!TextUtils.isEmpty(this.activity.editValue) && !this.activity.editValue.equals(this.activity.getString(R.string.user_info_unfill_title))) {
			this.activity.enableButton(this.activity.nextButton);
		} else {
			this.activity.disableButton(this.activity.nextButton);
		}

	}

	public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
	}
}
