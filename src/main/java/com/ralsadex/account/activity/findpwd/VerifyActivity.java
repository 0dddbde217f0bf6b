/*
 * Runs one screen that takes an account name, works out whether it is an account id, email or
 * phone number, and then verifies it for one of three flows chosen by intent extras: forgotten
 * password, binding a contact, or activating a new account. The first page takes the account name;
 * the second page is inflated from a stub for the detected type, and the view switcher moves to
 * it. Requests are started through request runners, and their answers come back through
 * notification-center listeners registered in initContent and removed in onDestroy. The
 * loadingImage, fetchingImageUrl, checkingImage, verifying and resending flags stop the same
 * request being started twice while one is still running. The flow ends by opening the
 * reset-password screen, returning a result, or showing a timed success dialog.
 */
package com.ralsadex.account.activity.findpwd;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ActiveRequest;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.InputValidator;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

public class VerifyActivity extends TitleBaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Screen to open after a bind succeeds or after back is pressed in the register flow; it stays
     * null unless the "out" extra carries a class.
     */
    Class<Activity> outActivity = null;
    private String appId;
    private String packageName;
    /**
     * When set, the account, its type and the session token come from the signed-in account
     * manager, and the typed name is not checked for format.
     */
    boolean isAuto;
    /**
     * When set, showNextStep does not send a new verification code when the code page opens.
     */
    boolean isDirect;
    boolean isForgot;
    boolean isBind;
    boolean isRegister;
    boolean isSso = false;
    // 0: unknown, 1: account id, 2: email, 3: mobile
    int accountType;
    String account;
    /**
     * Filled only in auto mode, from the account session's first ticket.
     */
    String sessionToken = null;
    String pendingToken = null;
    /**
     * Trimmed code from the input box; submitActivationCode stores it here before activateAccount
     * reads it.
     */
    String verifyCode;

    ViewSwitcher viewSwitcher;
    /**
     * Stub for the second page; its layout is chosen by account type the first time showNextStep
     * runs.
     */
    ViewStub nextStub;
    EditText accountInput;
    Button nextButton;
    TextView tipView;
    private Button doneMailButton;
    Button verifyCodeButton;
    private Button activateButton;
    EditText codeInput;
    EditText extraInput;
    TextView question1View;
    TextView question2View;
    EditText answer1Input;
    EditText answer2Input;

    Handler handler;

    AccountManager2 accountSession;
    VerifyCodeDialog imageCheckDialog;

    View nextView;
    /**
     * Question texts from the string array resource; a question id minus 100 gives its index here.
     */
    String[] securityQuestions;
    /**
     * The two question ids for the account, each offset by 100; null or a length other than 2
     * means they are not loaded yet.
     */
    int[] selectedQuestions = null;

    /**
     * A single listener is registered under every request key this screen uses, so it receives the
     * responses of all the flows.
     */
    private KeyedListener<ResponseData> requestListener = new FindPwdNotificationHandler(this);

    /**
     * Each flag marks a request of its own kind as in flight; the method that starts that request
     * checks its flag and refuses a second start.
     */
    boolean loadingImage = false;
    boolean fetchingImageUrl = false;
    boolean checkingImage = false;
    boolean verifying = false;

    /**
     * Shared by the image-code fetch and the image-code check, since both listen for the same
     * CaptchaResult event type.
     */
    private EventListener<CaptchaResult> imageCodeListener = new VerifyResultHandler(this);
    private EventListener<SafeImageUrlResult> imageUrlListener = new NetworkResultHandler(this);

    boolean resending = false;

    /**
     * Holds whichever verify, resend or activation request started last; a new start replaces the
     * reference.
     */
    ActiveRequest pendingRequest = null;

    /**
     * Maps a numeric error to a toast message. A negative code or 9 gives the network error; 5
     * gives bad email; 14, 17 and 19 give bad code; 16 gives name not found; 18 gives wrong
     * answers. Any other code falls back to the network text, unless the type is still 0. In that
     * case the message is picked from the format of account, so "x@y" gives the not-registered
     * email text. The account must then be non-null.
     */
    void showErrorToast(int error) {
        int res = R.string.common_network_error;

        if (error < 0 || error == 9) {
            res = R.string.common_network_error;
        } else if (error == 5) {
            res = R.string.bad_email;
        } else if (error == 19 || error == 17 || error == 14) {
            res = R.string.bad_ver_code;
        } else if (error == 16) {
            res = R.string.name_not_exist;
        } else if (error == 18) {
            res = R.string.safe_question_answers_error;
        } else if (accountType == 0) {
            String name = account;

            if (name.indexOf("@") >= 0) {
                res = R.string.email_not_registed;
            } else if (InputValidator.isPhone(name)) {
                res = R.string.phone_not_registed;
            } else if (InputValidator.isAccountId(name)) {
                res = R.string.not_registed;
            }
        }

        UiHelper.showToastResource(this, res, false);
    }

    /**
     * Enables the given button only while the code box holds text. The null check covers calls
     * made before the second page has been inflated.
     */
    private void refreshButtonState(Button button) {
        if (button == null || codeInput == null) {
            return;
        }

        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            disableButton(button);
        } else {
            enableButton(button);
        }
    }

    /**
     * Registers the result listener before executing, so that a fast reply is not missed. If the
     * request cannot start, the flag is reset and the listener removed; after a successful start
     * this method leaves loadingImage set.
     */
    void requestImageCode(String code, String msg) {
        if (loadingImage) {
            Logger.error("VerifyActivity", "already loading image...");
        } else {
            loadingImage = true;

            CaptchaImageRequest er = new CaptchaImageRequest(code, msg);
            RequestExecutor executor = new RequestExecutor(er);
            NotificationCenter.getInstance().addEventListener(CaptchaResult.class, imageCodeListener);

            if (!executor.execute()) {
                loadingImage = false;
                NotificationCenter.getInstance().removeEventListener(CaptchaResult.class, imageCodeListener);
            }
        }
    }

    /**
     * Shows the loading dialog first and dismisses it only when the request cannot start. If it
     * does start, the loading dialog stays up and this method does not dismiss it.
     */
    private void verifySecurityAnswers(String name, String ids, String answers) {
        UiHelper.showDefaultLoading(this);

        RequestRunner executor;
        GetSafeCodeRequest req = new GetSafeCodeRequest(name, ids, answers);
        executor = new RequestRunner(req);
        if (!executor.execute()) {
            UiHelper.dismissLoading();
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        }
    }

    private void disableButton(Button button) {
        if (button != null) {
            button.setBackgroundResource(R.drawable.blue_button_disabled);
            button.setEnabled(false);
            button.setTextColor(this.getResources().getColor(R.color.gray_highlight_text));
        }
    }

    /**
     * The first call builds the dialog and then fetches a fresh image URL. Later calls, while the
     * dialog is still held, only refresh the code with the given url and sso values and do not
     * fetch again.
     */
    final void showImageCodeDialog(String url, String sso) {
        if (null != imageCheckDialog) {
            imageCheckDialog.refreshCode(url, sso);
        } else {
            View view = View.inflate(this, R.layout.dialog_image_check, null);
            // The same VerifyCodeDialog instance is handed to the dialog helper and is then given
            // the built Dialog through setDialog.
            VerifyCodeDialog icd = new VerifyCodeDialog(this, this, view, url, sso);
            Dialog dialog = ConfirmDialogHelper.showViewDialog(this, R.string.verify_image_code, 0, view, R.string.done,
                    R.string.cancel, icd);

            dialog.setOnDismissListener(new ClearDialogRefOnDismissListener(this));

            icd.setDialog(dialog);
            this.imageCheckDialog = icd;

            fetchImageUrl();
        }
    }

    /**
     * Chooses the request by mode, in this priority: forgot, then bind, then activation code. Only
     * the forgot branch uses mi. The verifying flag is set before the request starts and is
     * cleared here only if the request cannot start.
     */
    final void submitVerification(String mi, String ms, String code) {
        if (verifying) {
            Logger.error("VerifyActivity", "already verifying");
        } else {
            verifying = true;
            if (isForgot) {
                FindPwdBackRequest findPwdBackRequest = new FindPwdBackRequest(mi, ms, code);
                pendingRequest = new RequestRunner(findPwdBackRequest);
            } else if (isBind) {
                ApplyBindRequest applyBindRequest = new ApplyBindRequest(accountSession, account, accountType, ms, code);
                pendingRequest = new RequestRunner(applyBindRequest);
            } else {
                GetActCodeRequest getActCodeRequest = new GetActCodeRequest(accountSession, code, ms);
                pendingRequest = new RequestRunner(getActCodeRequest);
            }

            if (!pendingRequest.execute()) {
                pendingRequest = null;
                verifying = false;
                UiHelper.showToastResource(this, R.string.none_network_toast, false);
            } else {
                // The loading dialog appears only after a successful start, so a failed start
                // shows only the no-network toast.
                UiHelper.showDefaultLoading(this);
            }
        }
    }

    private void enableButton(Button button) {
        if (button != null) {
            button.setBackgroundResource(R.drawable.blue_button_selector);
            button.setEnabled(true);
            button.setTextColor(this.getResources().getColor(R.color.white));
        }
    }

    /**
     * In non-auto mode an unknown type (0) is inferred from the account text before the reset
     * screen opens. Any "@" means email (2); otherwise a phone match gives 3 and an id match gives
     * 1. If none matches, the type stays 0.
     */
    private void applyAccountType(String token) {
        int type = accountType;

        if (!this.isAuto) {
            if (type == 0) {
                String accountName = account;

                if (accountName.indexOf("@") >= 0) {
                    type = 2;
                } else if (InputValidator.isPhone(accountName)) {
                    type = 3;
                } else if (InputValidator.isAccountId(accountName)) {
                    type = 1;
                }
            }

            accountType = type;
        }

        startResetPwdActivity(token);
    }

    /**
     * Uses the same listener and the same remove-on-failure handling as requestImageCode, but its
     * own checkingImage guard, and it also shows the no-network toast when the request cannot
     * start.
     */
    final void checkImageCode(String url, String input) {
        if (checkingImage) {
            Logger.error("VerifyActivity", "already checking...");
        } else {
            checkingImage = true;
            Logger.debug("VerifyActivity", "checkImageCode code: %s", input);

            CheckImageCodeRequest er = new CheckImageCodeRequest(input, url);
            RequestRunner executor = new RequestRunner(er);
            NotificationCenter.getInstance().addEventListener(CaptchaResult.class, imageCodeListener);

            if (!executor.execute()) {
                checkingImage = false;
                UiHelper.showToastResource(this, R.string.none_network_toast, false);

                NotificationCenter.getInstance().removeEventListener(CaptchaResult.class, imageCodeListener);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK; the dismiss listener given to it
     * is a FinishOnDismissListener.
     */
    void showWarning(int msgId) {
        CharSequence msg = getText(msgId);
        Dialog dialog = ConfirmDialogHelper.showMessageDialog(this, R.string.waring, 0, msg, R.string.ok, 0, null);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new FinishOnDismissListener(this));
    }

    /**
     * Sends the typed name for an account check. Its answer comes through the "AccoutAuth" key,
     * which initContent registers only in the forgot flow.
     */
    private void checkAccount(String name) {
        RequestRunner executor;
        AccountAuthRequest request = new AccountAuthRequest(name);
        executor = new RequestRunner(request);
        if (!executor.execute()) {
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        } else {
            UiHelper.showDefaultLoading(this);
        }
    }

    /**
     * Shows text only for email (2) and phone (3); any other type returns and leaves the current
     * tip text unchanged. The bind flag picks the bind wording over the verify wording, and the
     * account is then put into the format string.
     */
    final void updateTipText() {
        if (tipView == null) {
            return;
        }

        int type = accountType;

        if (!isAuto && type == 0) {
            String name = account;

            if (name.indexOf("@") >= 0) {
                type = 2;
            } else if (InputValidator.isPhone(name)) {
                type = 3;
            } else if (InputValidator.isAccountId(name)) {
                type = 1;
            }

            accountType = type;
        }

        int tipId;
        switch (type) {
            case 2:
                tipId = this.isBind ? R.string.fmt_tip_bind_mail : R.string.fmt_tip_verify_mail;
                break;

            case 3:
                tipId = this.isBind ? R.string.fmt_tip_bind_sms : R.string.fmt_tip_verify_sms;
                break;

            default:
                return;
        }

        String tip = this.getString(tipId);
        tip = String.format(tip, account);

        tipView.setText(tip);
    }

    /**
     * Sends a new code without an image code, using a request per mode in the same forgot, bind,
     * activation order as submitVerification. Unlike that method, it shows no loading dialog. The
     * resending flag is cleared here only if the request cannot start.
     */
    private void resendVerifyCode(String mi) {
        if (resending) {
            Logger.error("VerifyActivity", "already mResending");
        } else {
            resending = true;
            if (isForgot) {
                FindPwdBackNoCapRequest findPwdBackNoCapRequest = new FindPwdBackNoCapRequest(mi);
                pendingRequest = new RequestRunner(findPwdBackNoCapRequest);
            } else if (isBind) {
                ApplyBindNoCapRequest applyBindNoCapRequest = new ApplyBindNoCapRequest(accountSession, account,
                        accountType);
                pendingRequest = new RequestRunner(applyBindNoCapRequest);
            } else {
                GetActCodeNoCapRequest getActCodeNoCapRequest = new GetActCodeNoCapRequest(accountSession);
                pendingRequest = new RequestRunner(getActCodeNoCapRequest);
            }

            // The request stored here replaces any verify request still held in pendingRequest.
            if (!pendingRequest.execute()) {
                pendingRequest = null;
                resending = false;
                UiHelper.showToastResource(this, R.string.none_network_toast, false);
            }
        }
    }

    /**
     * Needs exactly two non-zero ids; otherwise a warning that closes the screen is shown. Each id
     * minus 100 must be a valid index into securityQuestions, so id 102 shows entry 2.
     */
    private void fillSecurityQuestions() {
        if (null == selectedQuestions || selectedQuestions.length != 2 || selectedQuestions[0] == 0
                || selectedQuestions[1] == 0) {
            showWarning(R.string.question_not_set);
        } else {
            question1View.setText(securityQuestions[selectedQuestions[0] - 100]);
            question2View.setText(securityQuestions[selectedQuestions[1] - 100]);
        }
    }

    /**
     * Posts "RegisterFlowOver" only in the register flow. The success dialog then shows for 2000
     * ms before DismissAndNavigateTask runs on the main-thread handler created in initContent.
     */
    final void showRegisterSuccess() {
        UiHelper.showToastResource(this, R.string.web_finish_check, false);

        if (this.isRegister) {
            NotificationCenter.getInstance().post("RegisterFlowOver", "1");
        }

        String msg = this.getString(R.string.regist_success);
        String tip = this.getString(R.string.enter_account);

        String text = msg + "\n" + tip;

        UiHelper.showProgressDialog(text, this);
        handler.postDelayed(new DismissAndNavigateTask(this), 2000L);
    }

    /**
     * Writes the verified email (type 2) or phone (type 3) into the session's account info and
     * saves it. Any other type saves the info without changing either field.
     */
    final void onBindSuccess() {
        AccountInfo session = accountSession.getAccountInfo();

        if (accountType == 2) {
            session.email = account;
        } else if (accountType == 3) {
            session.phone = account;
        }

        accountSession.saveAccount();

        UiHelper.showToastResource(this, R.string.tip_bind_success, false);

        // With an out screen set, that screen is started and no result is set. Without one, the
        // caller gets RESULT_OK with the account and type extras. The screen finishes in both
        // cases.
        if (null != outActivity) {
            Intent intent = new Intent(getApplicationContext(), outActivity);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("account", account);
            intent.putExtra("type", accountType);
            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Infers the type the same way as the other helpers, inflates the matching second page, and
     * then always advances the view switcher. This includes type 0, for which no page is inflated.
     */
    final void showNextStep() {
        int accType = accountType;

        if (!isAuto && accType == 0) {
            String name = account;

            if (name.indexOf("@") >= 0) {
                accType = 2;
            } else if (InputValidator.isPhone(name)) {
                accType = 3;
            } else if (InputValidator.isAccountId(name)) {
                accType = 1;
            }

            accountType = accType;
        }

        if (accountType == 2) {
            Button ignoreButton;
            View gapView;

            // A ViewStub can be inflated only once, so the inflated view is kept and reused if
            // this method runs again.
            if (null == nextView) {
                nextStub.setLayoutResource(R.layout.view_verify_next_email);
                nextView = nextStub.inflate();
            }

            String mailbox = account;

            if (!TextUtils.isEmpty(mailbox)) {
                // Sends a code as soon as the page opens unless the direct extra was set; an empty
                // account skips the send.
                if (!isDirect) {
                    this.resendVerifyCode(mailbox);
                }
            }

            tipView = (TextView) nextView.findViewById(R.id.verify_tip_tv);
            updateTipText();

            final int buttonMail = R.id.verify_done_mail_btn;
            doneMailButton = (Button) nextView.findViewById(buttonMail);
            disableButton(doneMailButton);

            ignoreButton = (Button) nextView.findViewById(R.id.verify_ignore_mail_btn);
            gapView = nextView.findViewById(R.id.verify_gap_v);

            final int buttonCodeTv = R.id.verify_code_et;
            // The code box is looked up in the whole activity, not only in nextView.
            codeInput = (EditText) findViewById(buttonCodeTv);
            codeInput.addTextChangedListener(this);
            verifyCodeButton = (Button) nextView.findViewById(R.id.verify_code_tv);
            verifyCodeButton.setBackgroundResource(R.drawable.button_white);
            verifyCodeButton.setOnClickListener(this);
            doneMailButton.setOnClickListener(this);

            // A new countdown is started each time this page is shown.
            new ResendCountdown(this).startCountdown();

            // Skipping verification is offered only in the activation flow; the forgot and bind
            // flows hide the skip button and its spacer.
            if (isForgot || isBind) {
                ignoreButton.setVisibility(View.GONE);
                gapView.setVisibility(View.GONE);
            } else {
                ignoreButton.setVisibility(View.VISIBLE);
                gapView.setVisibility(View.VISIBLE);
                ignoreButton.setOnClickListener(this);
            }
        } else if (accountType == 3) {
            Button ignoreButton;
            View gapView;

            if (null == nextView) {
                nextStub.setLayoutResource(R.layout.view_verify_next_phone);
                nextView = nextStub.inflate();
            }

            String mobile = account;

            if (!TextUtils.isEmpty(mobile)) {
                if (!isDirect) {
                    this.resendVerifyCode(mobile);
                }
            }

            tipView = (TextView) nextView.findViewById(R.id.verify_tip_tv);
            updateTipText();
            ignoreButton = (Button) nextView.findViewById(R.id.verify_ignore_btn);

            final int buttonMail = R.id.verify_activate_btn;
            activateButton = (Button) nextView.findViewById(buttonMail);
            disableButton(activateButton);

            gapView = nextView.findViewById(R.id.verify_gap_v);

            final int buttonCodeTv = R.id.verify_code_et;
            codeInput = (EditText) findViewById(buttonCodeTv);
            codeInput.addTextChangedListener(this);
            verifyCodeButton = (Button) nextView.findViewById(R.id.verify_code_tv);
            verifyCodeButton.setBackgroundResource(R.drawable.button_white);
            verifyCodeButton.setOnClickListener(this);
            activateButton.setOnClickListener(this);

            new ResendCountdown(this).startCountdown();

            if (isForgot || isBind) {
                ignoreButton.setVisibility(View.GONE);
                gapView.setVisibility(View.GONE);
            } else {
                ignoreButton.setVisibility(View.VISIBLE);
                gapView.setVisibility(View.VISIBLE);
                ignoreButton.setOnClickListener(this);
            }
        } else if (accountType == 1) {
            if (null == nextView) {
                nextStub.setLayoutResource(R.layout.view_verify_next_id);
                nextView = nextStub.inflate();
            }

            TextView textView = (TextView) nextView.findViewById(R.id.verify_id_tv);
            textView.setText(account);

            question1View = (TextView) nextView.findViewById(R.id.verify_question_1_tv);
            question2View = (TextView) nextView.findViewById(R.id.verify_question_2_tv);
            fillSecurityQuestions();

            answer1Input = (EditText) nextView.findViewById(R.id.verify_answer_1_et);
            answer2Input = (EditText) nextView.findViewById(R.id.verify_answer_2_et);

            Button securityButton = (Button) nextView.findViewById(R.id.verify_security_btn);
            securityButton.setOnClickListener(this);
        }

        this.viewSwitcher.showNext();
    }

    /**
     * Asks for the account's question ids; the answer comes back under the "getSafeQueIds" key,
     * which is registered in every mode.
     */
    private void fetchSecurityQuestions() {
        RequestRunner executor;
        GetQuestionsRequest gqr = new GetQuestionsRequest(accountSession, account);
        executor = new RequestRunner(gqr);
        if (!executor.execute()) {
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        }
    }

    /**
     * Unlike requestImageCode, the flag is set before the listener is registered. Both are undone
     * if the request cannot start.
     */
    final void fetchImageUrl() {
        if (fetchingImageUrl) {
            Logger.error("VerifyActivity", "already acquired image url...");
        } else {
            SafeImageUrlRequest request = new SafeImageUrlRequest();
            RequestRunner executor = new RequestRunner(request);
            fetchingImageUrl = true;

            NotificationCenter.getInstance().addEventListener(SafeImageUrlResult.class, imageUrlListener);
            if (!executor.execute()) {
                fetchingImageUrl = false;
                NotificationCenter.getInstance().removeEventListener(SafeImageUrlResult.class, imageUrlListener);
            }
        }
    }

    /**
     * Forgot-flow check of the typed code: the code is trimmed, an empty result re-focuses the
     * box, and a running verification blocks a second one. The request carries the account and the
     * code.
     */
    private void submitForgotCode() {
        EditText codeEt = (EditText) nextView.findViewById(R.id.verify_code_et);
        if (null == codeEt) {
            Logger.error("VerifyActivity", "not found code input box!");
        } else {
            UiHelper.hideKeyboard(this, codeEt.getWindowToken());
            verifyCode = codeEt.getText().toString();
            verifyCode = verifyCode.trim();

            if (TextUtils.isEmpty(verifyCode)) {
                UiHelper.showToastResource(this, R.string.bad_ver_code, false);
                codeEt.requestFocus();
            } else if (verifying) {
                Logger.error("VerifyActivity", "already verifying...");
            } else {
                verifying = true;

                Logger.debug("VerifyActivity", "check code");

                CheckSafeCodeRequest request = new CheckSafeCodeRequest(account, verifyCode);
                pendingRequest = new RequestRunner(request);

                if (!pendingRequest.execute()) {
                    pendingRequest = null;
                    verifying = false;
                    UiHelper.showToastResource(this, R.string.none_network_toast, false);
                } else {
                    UiHelper.showDefaultLoading(this);
                }
            }
        }
    }

    /**
     * Activation flow: the trimmed code goes into verifyCode, which activateAccount reads, so the
     * assignment must come before that call.
     */
    private void submitActivationCode() {
        EditText codeEt = (EditText) nextView.findViewById(R.id.verify_code_et);

        if (null == codeEt) {
            Logger.error("VerifyActivity", "not found code input box!");
        } else {
            UiHelper.hideKeyboard(this, codeEt.getWindowToken());
            verifyCode = codeEt.getText().toString();
            verifyCode = verifyCode.trim();

            if (TextUtils.isEmpty(verifyCode)) {
                UiHelper.showToastResource(this, R.string.bad_ver_code, false);
            } else {
                activateAccount();
            }
        }
    }

    private void skipToRegisterSuccess() {
        finishWithRegisterSuccess();
    }

    /**
     * Same timed dialog as showRegisterSuccess, but without the toast or the register-flow event,
     * and it ends with DismissAndFinishTask.
     */
    private void finishWithRegisterSuccess() {
        String msg = this.getString(R.string.regist_success);
        String tip = this.getString(R.string.enter_account);

        String text = msg + "\n" + tip;

        UiHelper.showProgressDialog(text, this);
        handler.postDelayed(new DismissAndFinishTask(this), 2000L);
    }

    /**
     * Validates the typed name and moves to the next step. In non-auto mode an unknown type is
     * inferred from the format, and text that matches no format is rejected. A known type must
     * then pass its own format check: a preset type 2 with "abc" fails the email check. In auto
     * mode no check runs and the stored type is used as is.
     */
    private void submitAccount() {
        String name = accountInput.getText().toString();
        name = name.trim();

        int type = accountType;

        if (!isAuto) {
            // derive the account type from the input format
            if (type == 0) {
                if (name.indexOf("@") >= 0) {
                    type = 2;
                } else if (InputValidator.isPhone(name)) {
                    type = 3;
                } else if (InputValidator.isAccountId(name)) {
                    type = 1;
                } else {
                    UiHelper.showToastResource(this, R.string.bad_name, false);
                    accountInput.requestFocus();
                    return;
                }
            }

            if (type == 2 && !InputValidator.isEmail(name)) {
                UiHelper.showToastResource(this, R.string.bad_email, false);
                accountInput.requestFocus();
                return;
            }

            if (type == 3 && !InputValidator.isPhone(name)) {
                UiHelper.showToastResource(this, R.string.bad_phone, false);
                accountInput.requestFocus();
                return;
            }

            if (type == 1 && !InputValidator.isAccountId(name)) {
                UiHelper.showToastResource(this, R.string.bad_id, false);
                accountInput.requestFocus();
                return;
            }
        }

        UiHelper.hideKeyboard(this, accountInput.getWindowToken());
        // The network check runs before the empty check, so an empty name with no network shows
        // the no-network toast.
        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            UiHelper.showToastResource(this, R.string.none_network_toast, false);
        } else if (TextUtils.isEmpty(name)) {
            UiHelper.showToastResource(this, R.string.none_input, false);
        } else {
            // Auto mode skips the server account check: id accounts go to loading the questions,
            // and every other type goes straight to the next page.
            if (isAuto) {
                account = name;

                if (type == 1) {
                    proceedAfterAccountCheck();
                } else {
                    showNextStep();
                }
            } else {
                account = name;
                checkAccount(name);
            }
        }
    }

    /**
     * Loads the questions first when they are not yet known; when two ids are already held, the id
     * page opens at once.
     */
    final void proceedAfterAccountCheck() {
        if (null == this.selectedQuestions || this.selectedQuestions.length != 2) {
            fetchSecurityQuestions();
        } else {
            showNextStep();
        }
    }

    /**
     * Bind flow: sends the trimmed code with no in-flight guard and no loading dialog; an empty
     * code re-focuses the box.
     */
    private void verifyBindCode() {
        EditText et = (EditText) nextView.findViewById(R.id.verify_code_et);

        if (null == et) {
            Logger.error("VerifyActivity", "not found code input box!");
        } else {
            UiHelper.hideKeyboard(this, et.getWindowToken());
            String code = et.getText().toString().trim();

            if (TextUtils.isEmpty(code)) {
                UiHelper.showToastResource(this, R.string.bad_ver_code, false);
                et.requestFocus();
            } else {
                BindVerifyRequest request = new BindVerifyRequest(accountSession, code);
                RequestRunner executor = new RequestRunner(request);
                if (!executor.execute()) {
                    UiHelper.showToastResource(this, R.string.none_network_toast, false);
                }
            }
        }
    }

    /**
     * If building the request throws, the exception is logged and the method returns before
     * setting verifying, so a later attempt is not blocked. The flag is set before execute and
     * cleared only if the request cannot start.
     */
    private void activateAccount() {
        if (verifying) {
            Logger.error("VerifyActivity", "already activating");
        } else {
            try {
                ActivationRequest activationRequest = new ActivationRequest(accountSession, verifyCode);
                pendingRequest = new RequestRunner(activationRequest);
            } catch (Exception e) {
                Logger.printException(e);
                return;
            }

            verifying = true;
            if (!pendingRequest.execute()) {
                pendingRequest = null;
                verifying = false;
                UiHelper.showToastResource(this, R.string.none_network_toast, false);
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_verify;
    }

    /**
     * Scans every question and keeps the index of the last exact match; with no match it returns
     * 0. The caller adds 100, so an unmatched text is sent as id 100.
     */
    int findQuestionIndex(String question) {
        int index = 0;
        if (question == null) {
            UiHelper.showLoadingDialog(R.string.pz_chosed_question, this);
        }
        for (int i = 0; i < securityQuestions.length; i++) {
            if (question.equals(securityQuestions[i])) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Sets up the first page and registers the listeners. In auto mode the token, type and account
     * come from the account manager. Forgot mode then forces the type back to 0, overriding any
     * preset value.
     */
    @Override
    protected void initContent(Bundle savedInstanceState, View content) {
        accountSession = AccountContext.getAccountManager();
        handler = new Handler();

        if (isAuto) {
            sessionToken = accountSession.getSession().findTicket(0).getTokenString();

            AccountInfo info = accountSession.getAccountInfo();
            accountType = info.registerType;
            account = info.getAccountKey();
        }

        if (isForgot) {
            accountType = 0;
        }

        viewSwitcher = (ViewSwitcher) content;
        nextStub = (ViewStub) content.findViewById(R.id.verify_next_stub);

        final int idAccountEt = R.id.verify_account_et;
        accountInput = (EditText) content.findViewById(idAccountEt);

        final int idNextBtn = R.id.verify_next_btn;
        nextButton = (Button) content.findViewById(idNextBtn);
        disableButton(nextButton);

        // The text listener is added before the account is filled in, so filling it in fires
        // onTextChanged and enables the next button when the account is not empty.
        accountInput.addTextChangedListener(this);
        accountInput.setText(account);

        tipView = (TextView) content.findViewById(R.id.verify_tip_tv);

        if (accountType == 2) {
            tipView.setText(R.string.tip_verify_mail);
        } else if (accountType == 3) {
            tipView.setText(R.string.tip_verfify_phone);
        } else if (accountType == 1) {
            tipView.setText(R.string.retrive_pw);
        }

        nextButton.setOnClickListener(this);

        securityQuestions = getResources().getStringArray(R.array.security_question_arr);

        // Each mode listens only on the keys its own requests use, so one mode's responses do not
        // reach another flow's listener.
        if (isForgot) {
            NotificationCenter.getInstance().addListener("StartFindPwdBack", requestListener);
            NotificationCenter.getInstance().addListener("StartFindPwdBackNoCap", requestListener);
            NotificationCenter.getInstance().addListener("CheckSafeCode", requestListener);
            NotificationCenter.getInstance().addListener("getSafeCode", requestListener);
            NotificationCenter.getInstance().addListener("AccoutAuth", requestListener);
        } else if (isBind) {
            NotificationCenter.getInstance().addListener("ApplyBindNoCap", requestListener);
            NotificationCenter.getInstance().addListener("ApplyBind", requestListener);
            NotificationCenter.getInstance().addListener("BindInfo", requestListener);
        } else {
            NotificationCenter.getInstance().addListener("Activation", requestListener);
            NotificationCenter.getInstance().addListener("GetActCodeNoCap", requestListener);
            NotificationCenter.getInstance().addListener("GetActCode", requestListener);
        }

        NotificationCenter.getInstance().addListener("getSafeQueIds", requestListener);

        // Bind and auto modes already know the account, so they skip the first page; id accounts
        // first need their questions.
        if (isBind || isAuto) {
            if (accountType == 1) {
                proceedAfterAccountCheck();
            } else {
                showNextStep();
            }
        } else {
            viewSwitcher.setDisplayedChild(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    protected void onTitleReady() {
        if (isForgot) {
            setTitleResId(R.string.forget);
        } else if (isBind) {
            // Any bind type other than email (2) gets the mobile title.
            setTitleResId(accountType == 2 ? R.string.bind_email : R.string.bind_mobile);
        } else {
            setTitleResId(R.string.verify_account);
        }
        setTitleIcon((Drawable) null);
        setBackButtonVisible(true);
    }

    /**
     * Passes the sso flag, app id, package name, account and reset token to the reset screen, then
     * finishes so that back does not return here.
     */
    void startResetPwdActivity(String token) {
        Intent intent = new Intent(this, ResetPwdActivity.class);
        intent.putExtra("sso", isSso);
        intent.putExtra("appId", appId);
        intent.putExtra("packageName", packageName);
        intent.putExtra("accountName", account);
        intent.putExtra("resetToken", token);
        startActivity(intent);

        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Opens the home activity by explicit component in a new task with the old task cleared, then
     * finishes this screen.
     */
    protected void inflateContent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.ralsadex.account.china",
                "com.ralsadex.account.activity.home.HomeActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * In the register flow, back opens the out screen, adding the app id and package name when sso
     * is set, and posts "RegisterFlowOver". When started from a notification, back also goes to
     * home. The default back handling runs last in every case.
     */
    @Override
    public void onBackPressed() {
        if (isRegister) {
            Intent intent;
            if (outActivity != null) {
                if (isSso) {
                    intent = new Intent(getApplicationContext(), outActivity);
                    intent.putExtra("appId", appId);
                    intent.putExtra("packageName", packageName);
                } else {
                    intent = new Intent(getApplicationContext(), outActivity);
                }
                startActivity(intent);
            }

            NotificationCenter.getInstance().post("RegisterFlowOver", "1");
        }

        if (getIntent().getBooleanExtra("notification", false)) {
            inflateContent();
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.verify_next_btn) {
            submitAccount();
        } else if (view.getId() == R.id.verify_ignore_mail_btn) {
            skipToRegisterSuccess();
        } else if (view.getId() == R.id.verify_done_mail_btn) {
            // The emptiness check here uses the untrimmed text; the submit methods trim again, so
            // input made only of spaces passes here and is then rejected as a bad code.
            String code = ((EditText) findViewById(R.id.verify_code_et)).getText().toString();

            if (TextUtils.isEmpty(code)) {
                UiHelper.showToastResource(this, R.string.inputcode, false);
            } else {
                if (isForgot) {
                    submitForgotCode();
                } else if (isBind) {
                    verifyBindCode();
                } else {
                    submitActivationCode();
                }
            }
        } else if (view.getId() == R.id.verify_activate_btn) {
            EditText codeEt = (EditText) findViewById(R.id.verify_code_et);

            String code = codeEt.getText().toString();

            if (TextUtils.isEmpty(code)) {
                UiHelper.showToastResource(this, R.string.inputcode, false);
            } else {
                if (isForgot) {
                    submitForgotCode();
                } else if (isBind) {
                    verifyBindCode();
                } else {
                    submitActivationCode();
                }
            }
        } else if (view.getId() == R.id.verify_code_tv) {
            showImageCodeDialog(null, null);
        } else if (view.getId() == R.id.verify_ignore_btn) {
            skipToRegisterSuccess();
        } else if (view.getId() == R.id.verify_security_btn) {
            // Turns the shown question texts back into ids and joins the ids and the answers with
            // commas. For example, questions at indexes 3 and 5 give "103,105".
            String question1 = question1View.getText().toString();
            String question2 = question2View.getText().toString();
            String answer1 = answer1Input.getText().toString();
            String answer2 = answer2Input.getText().toString();
            int index1 = findQuestionIndex(question1) + 100;
            int index2 = findQuestionIndex(question2) + 100;
            String ids = index1 + "," + index2;
            String answers = answer1 + "," + answer2;
            verifySecurityAnswers(account, ids, answers);
        }
    }

    /**
     * Reads every extra before calling super.onCreate, so the mode flags, type and account are
     * already set for whatever the base class runs during creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        if (null != intent) {
            isSso = intent.getBooleanExtra("sso", false);
            appId = intent.getStringExtra("appId");
            packageName = intent.getStringExtra("packageName");
            isForgot = intent.getBooleanExtra("forgot", false);
            isAuto = intent.getBooleanExtra("auto", false);
            isDirect = intent.getBooleanExtra("direct", false);
            accountType = intent.getIntExtra("type", 0);
            account = intent.getStringExtra("account");
            isBind = intent.getBooleanExtra("bind", false);
            isRegister = intent.getBooleanExtra("register", false);

            Class<?> cls = (Class<?>) intent.getSerializableExtra("out");
            if (null != cls) {
                outActivity = (Class<Activity>) cls;
            }

            // Outside the forgot and auto modes, the screen needs either a type or an account.
            // Having neither throws, since there is nothing to verify. The check runs only when an
            // intent is present.
            boolean sv = !isForgot && !isAuto && (accountType == 0)
                    && TextUtils.isEmpty(account);

            if (sv) {
                throw new IllegalStateException("verify state illegal");
            }
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Removes the image listeners, the question key and each key registered for the current mode,
     * using the same flags that initContent checked.
     */
    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeEventListener(SafeImageUrlResult.class, imageUrlListener);
        NotificationCenter.getInstance().removeEventListener(CaptchaResult.class, imageCodeListener);
        NotificationCenter.getInstance().removeListener("getSafeQueIds", requestListener);

        if (isForgot) {
            NotificationCenter.getInstance().removeListener("StartFindPwdBack", requestListener);
            NotificationCenter.getInstance().removeListener("CheckSafeCode", requestListener);
            NotificationCenter.getInstance().removeListener("getSafeCode", requestListener);
            NotificationCenter.getInstance().removeListener("AccoutAuth", requestListener);
            NotificationCenter.getInstance().removeListener("StartFindPwdBackNoCap", requestListener);
        } else if (isBind) {
            NotificationCenter.getInstance().removeListener("ApplyBind", requestListener);
            NotificationCenter.getInstance().removeListener("ApplyBindNoCap", requestListener);
            NotificationCenter.getInstance().removeListener("BindInfo", requestListener);
        } else {
            NotificationCenter.getInstance().removeListener("Activation", requestListener);
            NotificationCenter.getInstance().removeListener("GetActCode", requestListener);
            NotificationCenter.getInstance().removeListener("GetActCodeNoCap", requestListener);
            NotificationCenter.getInstance().removeListener("AccoutAuth", requestListener);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When started from a notification, the back key goes through onBackPressed and is
        // consumed here so that the home redirect there runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.getIntent().getBooleanExtra("notification", false))) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both the account box and the code box send their changes here, so each call recomputes every
     * button. The next button follows the account box, and the done or activate button follows the
     * code box for the current type.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = accountInput.getText().toString();

        if (TextUtils.isEmpty(text)) {
            disableButton(nextButton);
        } else {
            enableButton(nextButton);
        }

        if (accountType == 2) {
            refreshButtonState(doneMailButton);
        } else if (accountType == 3) {
            refreshButtonState(activateButton);
        }
    }
}
