/*
 * Lets a signed-in user change their password. initContent checks the session, takes the account
 * key and the first ticket's token, and registers passwordChangeListener under "updatePwd";
 * onDestroy unregisters it. onClick checks the old, new and confirmation fields in order and stops
 * at the first failure with a toast. Only when all pass does submitPasswordChange show a loading
 * dialog and send an UpdatePwdRequest through RequestRunner. returnToHome and showReloginDialog
 * cover the return to login: the first closes every activity except this one and HomeActivity,
 * then logs out.
 */
package com.ralsadex.account.activity.userinfo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 修改用户密码页面 密码规则 至少8个长度　且不能全为数字或全为字母
 * 
 */
public class UpdatePwdActivity extends TitleBaseActivity implements OnClickListener {

    String token;
    /**
     * Holds the account key from AccountInfo, which is what UpdatePwdRequest receives as its first
     * argument.
     */
    String userId;
    // 账号信息和登陆状态管理
    AccountManager2 session;
    Button doneButton;
    EditText oldPasswordEt;
    EditText newPasswordEt;
    EditText confirmPasswordEt;

    /**
     * Built with this activity at construction; it must stay registered between initContent and
     * onDestroy to receive "updatePwd" results.
     */
    private KeyedListener<ResponseData> passwordChangeListener = new UpdatePwdResultListener(this);

    /**
     * Maps server codes to messages, for example 52 to old_pwd_error and 100006 to not_login; any
     * unlisted code falls back to common_network_error.
     */
    void showErrorToast(int code) {
        UiHelper.showToastResource(this,
                code == 100002 ? R.string.bad_name_pass
                        : code == 100006 ? R.string.not_login
                                : code == 22 ? R.string.update_user_info_img_fail
                                        : code == 47 ? R.string.invalid_token
                                                : code == 48 ? R.string.update_pwd_fail
                                                        : code == 51 ? R.string.old_pwd_input_null
                                                                : code == 52 ? R.string.old_pwd_error
                                                                        : R.string.common_network_error,
                false);
    }

    private void submitPasswordChange(String userId, String token, String oldpwd, String newpwd) {
        UiHelper.showLoadingDialog(R.string.setting_and_wait, this);
        UpdatePwdRequest request = new UpdatePwdRequest(userId, token, oldpwd, newpwd);
        // execute() returns false when the request could not be sent. In that case the loading
        // dialog is dismissed here and a no-network toast is shown.
        boolean send = new RequestRunner(request).execute();
        if (!send) {
            UiHelper.dismissLoading();
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        }
    }

    /**
     * 验证用户输入密码的有效性
     * 
     * @param pwdEditText PasswordEditText
     * @return
     */
    private boolean validatePassword(EditText pwdEditText, String pwd) {
        // The rule is at least 8 characters and neither all ASCII digits nor all ASCII letters.
        // "abcdefgh" and "12345678" fail, "abcd1234" passes, and characters outside those ranges
        // count as neither, so eight Chinese characters pass.
        if (pwd.length() < 8) {
            UiHelper.showToastResource(this, R.string.bad_pass, false);
            pwdEditText.requestFocus();
            return false;
        }
        boolean isDigit = true;
        boolean isLetter = true;
        for (int i = 0; i < pwd.length(); i++) {
            // 已确定既非纯数字也非纯字母时，直接退出循环。
            if (!isDigit && !isLetter) {
                break;
            }
            char c = pwd.charAt(i);
            if (isDigit && (c < '0' || c > '9')) {
                isDigit = false;
            }
            if (isLetter && !(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                isLetter = false;
            }
        }
        // 下面if条是取isDigit和isLetter的非。
        if (!isDigit && !isLetter) {
            return true;
        } else {
            UiHelper.showToastResource(this, R.string.bad_pass, false);
            pwdEditText.requestFocus();
            return false;
        }
    }

    private boolean checkPasswordsMatch(String pwd1, String pwd2) {
        boolean result = false;
        // The comparison is exact and case-sensitive; on a mismatch, focus goes to the
        // new-password field.
        if (!pwd1.equals(pwd2)) {
            UiHelper.showToastResource(this, R.string.bad_pass_again, false);
            newPasswordEt.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    private void inflateContent() {
        oldPasswordEt = (EditText) findViewById(R.id.change_pwd_old_et);
        newPasswordEt = (EditText) findViewById(R.id.change_pwd_1_et);
        confirmPasswordEt = (EditText) findViewById(R.id.change_pwd_2_et);
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Hides any soft keyboard attached to the three fields' window when the screen is set up.
        imm.hideSoftInputFromWindow(oldPasswordEt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(newPasswordEt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(confirmPasswordEt.getWindowToken(), 0);
        // 保存修改
        doneButton = (Button) findViewById(R.id.change_pwd_done_btn);
        doneButton.setOnClickListener(this);

    }

    /**
     * 返回登陆(重新登陆)
     */
    final void returnToHome() {
        // This activity and HomeActivity survive finishActivitiesExcept; the logout runs only
        // after the other activities have been asked to finish.
        List<Class<?>> classes = new ArrayList<Class<?>>();
        classes.add(getClass());
        classes.add(HomeActivity.class);
        finishActivitiesExcept(classes);
        new AccountHelper().logout();
    }

    final void showReloginDialog() {
        View view = View.inflate(this, R.layout.dialog_back_to_login, null);
        // The dialog cannot be dismissed with back, so the user has to answer it; its button
        // handling lives in UpdatePwdDialogListener.
        Dialog dialog = ConfirmDialogHelper.showDialog(this, R.string.prompt, 0, view, R.string.login_once, 0,
                new UpdatePwdDialogListener(this));
        dialog.setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_update_pwd;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View extraView) {
        session = AccountContext.getAccountManager();

        AccountInfo accountInfo = session.getAccountInfo();

        // An unauthorized session or missing account info closes the screen before the views are
        // wired or the listener is registered.
        if (!session.isAuthorized() || accountInfo == null) {
            this.finish();
            return;
        }

        userId = accountInfo.getAccountKey();
        // The token comes from the session's ticket at index 0.
        token = session.getSession().findTicket(0).getTokenString();
        inflateContent();
        NotificationCenter.getInstance().register("updatePwd", passwordChangeListener);
    }

    @Override
    protected void onTitleReady() {
        setTitleResId(R.string.modify_password);
        setBackButtonVisible(true);
        setTitleIcon((Drawable) null);
    }

    @Override
    public void onBackPressed() {
        UiHelper.hideKeyboardIfFocused(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        String oldPwd = oldPasswordEt.getText().toString();
        // The old password goes through the same length and mix rule, so an old password that
        // breaks the rule is rejected here and never sent.
        if (TextUtils.isEmpty(oldPwd)) {
            UiHelper.showToastResource(this, R.string.old_password_none, false);
            return;
        } else if (!validatePassword(oldPasswordEt, oldPwd)) {
            return;
        }
        String newPwd = newPasswordEt.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            UiHelper.showToastResource(this, R.string.change_pwd_et1_hint, false);
            return;
        } else if (!validatePassword(newPasswordEt, newPwd)) {
            return;
        }
        // Reusing the old password clears all three fields, so the user starts over.
        if (oldPwd.equals(newPwd)) {
            UiHelper.showToastResource(this, R.string.oldpwd_equal_newpwd, false);
            oldPasswordEt.setText("");
            newPasswordEt.setText("");
            confirmPasswordEt.setText("");
            return;
        }
        String newPwd2 = confirmPasswordEt.getText().toString();
        // The request is sent only when the confirmation is non-empty and matches the new
        // password.
        if (TextUtils.isEmpty(newPwd2)) {
            UiHelper.showToastResource(this, R.string.hint_new_pass_confirm, false);
        } else if (checkPasswordsMatch(newPwd, newPwd2)) {
            submitPasswordChange(userId, token, oldPwd, newPwd);
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initContent so results are no longer delivered to this
        // finished activity.
        NotificationCenter.getInstance().unregister("updatePwd", passwordChangeListener);
        super.onDestroy();
    }

}
