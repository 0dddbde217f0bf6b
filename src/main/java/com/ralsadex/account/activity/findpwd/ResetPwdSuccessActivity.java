/*
 * Confirmation screen shown after a password reset; its single button opens LoginActivity. This
 * screen does not finish itself, so it stays on the back stack under the login screen.
 */
package com.ralsadex.account.activity.findpwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;

public class  ResetPwdSuccessActivity extends TitleBaseActivity implements View.OnClickListener{

	private Button loginButton;
    public final String TAG = "ResetPwdSuccessActivity";

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_reset_pwd_success;
	}
	
	@Override
	protected void initContent(Bundle savedInstanceState, View contentView) {
		inflateContent();
	}
	
	public void inflateContent() {
		loginButton =  (Button)findViewById(R.id.reset_Pwd_Success_login_btn);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(ResetPwdSuccessActivity.this, LoginActivity.class));
	}
}
