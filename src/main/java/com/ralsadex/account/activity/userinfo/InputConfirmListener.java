/*
 * Validates and submits the text in the activity's edit field, either on a button click or on the
 * keyboard's done or enter action. The mode fixed at construction picks the rules. A nickname must
 * be 3 to 100 characters and leads to updateUserInfo only when it differs from the stored one. An
 * email or phone number must pass InputValidator; it is then stored in unusedText1, with the mode
 * in unusedCounter, before checkBindName is called.
 */
package com.ralsadex.account.activity.userinfo;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.utils.InputValidator;

class InputConfirmListener implements View.OnClickListener, TextView.OnEditorActionListener {

	final UserInformationActivity activity;

	// 1 -- nickName, 2 -- email, 3 -- phone number
	int mode;

	public InputConfirmListener(final UserInformationActivity activity, final int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	private void submitInput(final View view) {
		final String user = this.activity.editText.getText().toString();
		switch (mode) {
		case 1:
			// nickName
			if (TextUtils.isEmpty(user)) {
				UiHelper.showToastResource(view.getContext(), R.string.none_input, false);
				UiHelper.hideKeyboardIfFocused(this.activity);
			} else if (user.length() < 3 || user.length() > 100) {
				UiHelper.showToastResource(view.getContext(), R.string.bad_nickname_length, false);
			} else {
				this.activity.unusedText2 = user;
				// The update is skipped when no account info or stored nickname exists, but the
				// view still switches back below.
				if (this.activity.accountInfo != null && this.activity.accountInfo.nickName != null) {

					if (!this.activity.accountInfo.nickName.equals(this.activity.unusedText2)) {
						this.activity.updateUserInfo(user, this.activity.accountInfo.gender, this.activity.accountInfo.birthday);
					}
				}
				UiHelper.hideKeyboardIfFocused(this.activity);
				// Returns to the previous view after any valid nickname, changed or not; invalid
				// input leaves the editor showing.
				this.activity.viewSwitcher.showPrevious();
			}
			break;

		case 2:
			//email
			if (TextUtils.isEmpty(user)) {
				UiHelper.showToastResource(view.getContext(), R.string.none_input, false);
				break;
			}
			if (!InputValidator.isEmail(user)) {
				UiHelper.showToastResource(view.getContext(), R.string.bad_email, false);
				break;
			}
			this.activity.unusedText1 = user;
			// unusedCounter records which mode (2 here) produced unusedText1, so both are set
			// before checkBindName runs.
			this.activity.unusedCounter = mode;
			this.activity.checkBindName(user);
			break;

		case 3:
			//phoneNumber
			if (TextUtils.isEmpty(user)) {
				UiHelper.showToastResource(view.getContext(), R.string.none_input, false);
				break;
			}
			if (!InputValidator.isPhoneNumber(user)) {
				UiHelper.showToastResource(view.getContext(), R.string.bad_phone, false);
				break;
			}
			this.activity.unusedText1 = user;
			this.activity.unusedCounter = mode;
			this.activity.checkBindName(user);
			break;

		default:
			break;
		}

	}

	public void onClick(final View view) {
		UiHelper.hideKeyboardIfFocused(this.activity);
		submitInput(view);
	}

	public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
		// Accepts the IME done action, or a hardware key event where 66 is KeyEvent.KEYCODE_ENTER
		// and 0 is KeyEvent.ACTION_DOWN, so only the key press submits and its release does not.
		if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == 66) && (event.getAction() == 0))) {
			UiHelper.hideKeyboardIfFocused(this.activity);
			submitInput(textView);
			// True marks the action as consumed; any other action returns false and is left to the
			// default handling.
			return true;
		}
		return false;
	}
}
