/*
 * Handles the birthday date picker. Each date change formats the picked date through the shared
 * SimpleDateFormat, stores it in the activity's unusedText4 and shows it in birthdayTv. The dialog
 * button click then compares that value with oldDate, the text shown when the dialog opened, and
 * calls updateUserInfo only on a difference, passing the current nickname and gender unchanged.
 */
package com.ralsadex.account.activity.userinfo;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.ralsadex.account.china.R;
import com.ralsadex.framework.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

class BirthdayPickerListener implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

	final UserInformationActivity activity;
	/**
	 * Last picked date as unpadded year-month-day text, kept before it is parsed and reformatted.
	 */
	String pickedDate;
	String oldDate;
	SimpleDateFormat dateFormat;

	public BirthdayPickerListener(final UserInformationActivity activity, final String oldDate, final SimpleDateFormat dateFormat) {
		this.activity = activity;
		this.oldDate = oldDate;
		this.dateFormat = dateFormat;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		this.activity.datePicker.clearFocus();
		Logger.debug("UserInformationActivity", "oldDate=========" + this.oldDate + " birthdayValue==" + this.activity.unusedText4);
		// If the birthday was shown as the unfilled placeholder and nothing was picked,
		// updateUserInfo is called with an empty birthday.
		if (this.oldDate.equals(this.activity.getString(R.string.user_info_unfill_title)) && TextUtils.isEmpty(this.activity.unusedText4)) {
			this.activity.unusedText4 = "";
			this.activity.updateUserInfo(this.activity.accountInfo.nickName, this.activity.accountInfo.gender, this.activity.unusedText4);
		} else {
			// When no date was picked, the stored birthday stands in, so no update is made if
			// oldDate already equals it.
			if (TextUtils.isEmpty(this.activity.unusedText4)) {
				this.activity.unusedText4 = this.activity.accountInfo.birthday;
			}
			if (!this.oldDate.equals(this.activity.unusedText4)) {
				this.activity.updateUserInfo(this.activity.accountInfo.nickName, this.activity.accountInfo.gender, this.activity.unusedText4);
			}
		}
	}

	public void onDateChanged(final DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {
		Date date = null;
		// DatePicker months are zero-based, hence the +1; for example 2001, 0, 5 gives "2001-1-5",
		// and the parse and format round trip rewrites it in dateFormat's pattern.
		this.pickedDate = String.valueOf(year) + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		try {
			date = this.dateFormat.parse(this.pickedDate);
		} catch (final Exception e) {
			Logger.printException(e);
		}
		this.activity.unusedText4 = this.dateFormat.format(date);

		this.activity.birthdayTv.setText(this.activity.unusedText4);
	}
}
