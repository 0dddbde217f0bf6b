/*
 * Shows the screen after a successful registration, with the registration title, a back button and
 * "later" and "next" buttons. Both buttons are wired to this activity's onClick, which takes no
 * action for either.
 */
package com.ralsadex.account.activity.register;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;

public class RegisterSuccessActivity extends TitleBaseActivity implements View.OnClickListener {

    private Button laterBtn;
    private Button nextBtn;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_register_success;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View contentView) {
        inflateContent();
    }

    @Override
    protected void onTitleReady() {
        setTitleResId(R.string.registe_title);
        setTitleIcon((Drawable) null);
        setBackButtonVisible(true);
    }

    /**
     * Finds both buttons in the success layout and routes their clicks to onClick.
     */
    private void inflateContent() {
        laterBtn = (Button) this.findViewById(R.id.register_sucess_later_btn);
        nextBtn = (Button) this.findViewById(R.id.register_sucess_next_btn);
        laterBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        // Both cases break without acting, so neither button changes the screen.
        switch (v.getId()) {
            case R.id.register_sucess_later_btn:
                break;
            case R.id.register_sucess_next_btn:
                break;
        }

    }


}
