/*
 * Entry screen that offers login or registration. It hides the title bar, sends both buttons to
 * one click handler and starts the chosen screen for a result. When either screen returns success,
 * this screen closes itself.
 */
package com.ralsadex.account.activity.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.activity.register.RegisterActivity;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;

public class AddAccountEntryActivity extends TitleBaseActivity implements View.OnClickListener{

    private Button loginButton;
    private Button registerButton;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_account_entry;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View contentView) {
        hideTitleBar();
        inflateContent();
    }

    public void inflateContent() {
        loginButton =  (Button)findViewById(R.id.add_account_entry_login_btn);
        registerButton = (Button)findViewById(R.id.add_account_entry_register_btn);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the login screen and 2 is the register screen, matching onClick. A
        // result code of -1 (Activity.RESULT_OK) from either finishes this entry screen, so the
        // user does not come back to it. Any other result passes to the superclass.
        if(requestCode == 1){
            if(resultCode == -1){
                finish();
                return;
            }
        } else if (requestCode == 2){
            if(resultCode == -1){
                finish();
                return;
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        // The clicked view's id picks the screen to open. The request codes 1 and 2 here must
        // match the ones checked in onActivityResult.
        if(R.id.add_account_entry_login_btn == id){
            startActivityForResult(new Intent(AddAccountEntryActivity.this, LoginActivity.class),1);
        }else if(R.id.add_account_entry_register_btn ==id){
            startActivityForResult(new Intent(AddAccountEntryActivity.this, RegisterActivity.class),2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
