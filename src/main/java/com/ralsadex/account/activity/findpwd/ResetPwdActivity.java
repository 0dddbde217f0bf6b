/*
 * Lets the user set a new password after recovery, using an account name and reset token from the
 * launching intent. The next button is enabled only while both fields hold text. The input is
 * checked locally before a ResetPwdRequest is sent. The result listener is added under
 * "resetPwdBySafeCode" in initContent and removed in onDestroy. Cancelling the success dialog or
 * pressing back goes to the app login screen or the SDK login screen, depending on the sso flag.
 */
package com.ralsadex.account.activity.findpwd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

public class ResetPwdActivity extends TitleBaseActivity implements android.content.DialogInterface.OnCancelListener,
														 TextWatcher, View.OnClickListener,  TextView.OnEditorActionListener{

	private EditText newPwdEdit,confirmPwdEdit;
	private Button nextButton;
	private String newPwd;
	private String confirmPwd;
	private String accountName, resetToken;
	/**
	 * Set from the launching intent in onCreate. When true, leaving this screen goes to the SDK
	 * login action and passes appId and packageName.
	 */
	boolean sso = false;
	String appId;
	String packageName;

	private void initViews(View contentView) {
		accountName = getIntent().getStringExtra("accountName");
		resetToken = getIntent().getStringExtra("resetToken");
		// Both extras are required; a missing or empty one throws IllegalArgumentException while
		// the content is being set up.
		if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(resetToken)) {
			throw new IllegalArgumentException("account name or token is empty");
		}
		newPwdEdit = (EditText) contentView.findViewById(R.id.new_pwd_tv);
		newPwdEdit.setHint(R.string.change_pwd_et1_hint);
		newPwdEdit.requestFocus();
		confirmPwdEdit = (EditText) contentView.findViewById(R.id.new_pwd2_tv);
		confirmPwdEdit.setHint(R.string.hint_new_pass_confirm);
		newPwdEdit.setOnEditorActionListener(this);
		confirmPwdEdit.setOnEditorActionListener(this);
		newPwdEdit.addTextChangedListener(this);
		confirmPwdEdit.addTextChangedListener(this);

		nextButton = (Button)contentView.findViewById(R.id.resetpass_next_bt);
		// The button starts disabled; only onTextChanged enables it, once both fields hold text.
		disableNextButton();
		nextButton.setOnClickListener(this);
	}

	private void hideKeyboard() {
		UiHelper.toggleSoftKeyboard(this, newPwdEdit);
	}

	/**
	 * Created once with the activity, so the same instance is passed to addListener in initContent
	 * and to removeListener in onDestroy.
	 */
	private KeyedListener<ResponseData> resultListener = new ResetPwdListener(this);

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_reset_pass;
	}
	
	private void showSuccessDialog() {
		View contentView = View.inflate(this, R.layout.dialog_back_to_login, null);
		TextView textView = (TextView)contentView.findViewById(R.id.image_next_tv);
		textView.setText(R.string.tip_reset_pass_ok);
		// Cancelling this dialog, for example with the back key, runs onCancel below, which opens
		// the login screen. The confirm button is handled by LoginRedirectListener.
		Dialog d = ConfirmDialogHelper.showDialog(this, R.string.prompt, 0, contentView, R.string.login_once, 0, new LoginRedirectListener(this));
		d.setOnCancelListener(this);
	}
	
	private void disableNextButton(){
		nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_disabled));
		nextButton.setEnabled(false);
		nextButton.setTextColor(getResources().getColor(R.color.gray_highlight_text));
	}
	
	private void enableNextButton(){
		nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_selector));
		nextButton.setEnabled(true);
		nextButton.setTextColor(getResources().getColor(R.color.white));
	}
	
	protected void showPwdError(int status) {
		// Status 3 picks the format message, 8 the mismatch message and 9 the reset-failure
		// message. Any other value falls back to the network error text.
		int tipId = R.string.common_network_error;
		switch (status) {
		case 3:
			tipId = R.string.register_error_password_format;
			break;
		case 8:
			tipId = R.string.password_not_accord;
			break;
		case 9:
			tipId = R.string.web_pwd_reset_fail;
			break;
		default:
			break;
		}
		UiHelper.showToastResource(this, tipId, false);
	}
	
	protected void inflateContent() {
		UiHelper.showToastResource(this, R.string.common_network_error, false);
	}
	
	protected void showResetSuccess() {
		showSuccessDialog();
	}

	@Override
	protected void initContent(Bundle savedInstanceState, View contentView) {
		initViews(contentView);
		hideKeyboard();
		NotificationCenter.getInstance().addListener("resetPwdBySafeCode", resultListener);
	}

	@Override
	public void afterTextChanged(Editable s) { }
	
	@Override
	protected void onTitleReady() {
		super.onTitleReady();
		setTitleColor(getResources().getColor(R.color.blue_main));
		setBackButtonVisible(true);
		setTitleIcon((Drawable)null);
		setTitleResId(R.string.forget);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Both branches use FLAG_ACTIVITY_CLEAR_TOP and then finish this screen. The SDK branch
		// also passes appId and packageName along.
		if(!sso){
			Intent intent = new Intent("com.ralsadex.account.intent.login");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent("com.ralsadex.account.sdk.intent.login");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("appId", appId);
			intent.putExtra("packageName", packageName);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if(R.id.resetpass_next_bt == v.getId()) {
			newPwd = newPwdEdit.getText().toString();
			confirmPwd = confirmPwdEdit.getText().toString();
			// The checks run in order: both fields filled, fields equal, at least 8 characters,
			// then character mix. The first failure shows a toast, refocuses the new-password
			// field and returns before any request is sent.
			if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
				UiHelper.showToastResource(this, R.string.bad_pass, false);
				newPwdEdit.requestFocus();
				return;
			}

			if (!newPwd.equals(confirmPwd)) {
				UiHelper.showToastResource(this, R.string.bad_pass_again, false);
				newPwdEdit.requestFocus();
				return;
			}
			if (newPwd.length() < 8) {
				UiHelper.showToastResource(this, R.string.bad_pass, false);
				newPwdEdit.requestFocus();
				return;
			}
			// the password must mix digits with other characters and letters with other characters
			boolean isDigital = true;
			boolean isWord = true;
			// isDigital stays true only if every character is 0-9, and isWord only if every
			// character is an ASCII letter. The loop stops once both are false. "12345678" and
			// "password" are rejected. "abcd1234" and "pass!!!!" both pass.
			for (int i = 0; i < newPwd.length(); ++i) {
				char ch = newPwd.charAt(i);
				if (isDigital && (ch < '0' || ch > '9')) {
					isDigital = false;
				}
				if (isWord && (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z')) {
					isWord = false;
				}
				if (!isDigital && !isWord) {
					break;
				}
			}
			if (isDigital || isWord) {
				UiHelper.showToastResource(this, R.string.bad_pass, false);
				newPwdEdit.requestFocus();
				return;
			}
			UiHelper.showDefaultLoading(this);
			ResetPwdRequest resetPwdRequest = new ResetPwdRequest(accountName, resetToken, confirmPwd);
			RequestRunner runer = new RequestRunner(resetPwdRequest);
			// If execute returns false, the loading indicator is dismissed and a no-network toast
			// is shown. Otherwise the indicator stays up.
			if(!runer.execute()) {
				UiHelper.dismissLoading();
				UiHelper.showToastResource(this, R.string.none_network_toast, false);
			}else{
				UiHelper.showDefaultLoading(this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		Intent intent = getIntent();
		if (intent != null) {
			// These values are read before super.onCreate. Without an intent, sso stays false and
			// appId and packageName stay null.
			sso = intent.getBooleanExtra("sso", false);
			appId = intent.getStringExtra("appId");
			packageName = intent.getStringExtra("packageName");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		NotificationCenter.getInstance().removeListener("resetPwdBySafeCode", resultListener);
		finish();
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back is handled the same way as onCancel: it opens the matching login screen with
		// FLAG_ACTIVITY_CLEAR_TOP and finishes. It returns true, so the default back handling does
		// not run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!sso){
				Intent intent = new Intent("com.ralsadex.account.intent.login");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent("com.ralsadex.account.sdk.intent.login");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("appId", appId);
				intent.putExtra("packageName", packageName);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String phoneString = s.toString();
		newPwd = newPwdEdit.getText().toString();
		confirmPwd = confirmPwdEdit.getText().toString();
		// One watcher serves both fields, so s is whichever field changed. Both fields are
		// re-read, and the button is enabled only when neither is empty.
		if (phoneString == null || phoneString.length() == 0 ||  TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
			disableNextButton();
		} else {
			enableNextButton();
		}
	}
}
