/*
 * Hosts a sign-up page and a login page in one ViewSwitcher and acts as the account authenticator
 * activity for the setup wizard. onCreate reads the intent extras, sets up the views and
 * subscribes four callback objects to NotificationCenter, and onDestroy removes each subscription.
 * A button tap or an IME action checks the input and then starts an asynchronous request:
 * RegisterProvider through RequestRunner for sign-up, or AccountHelper.login for login. Replies
 * reach the callbacks built in the constructor, and handleSuccess, handleLoginFailure and
 * showRegisterError turn them into a result or a toast. Success ends in finishWithResult, which
 * sets OK and an authenticator bundle; in setup mode the sync-settings screen comes first.
 */
package com.ralsadex.account.authentication.setupwizard;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.findpwd.CaptchaImageRequest;
import com.ralsadex.account.activity.findpwd.CaptchaResult;
import com.ralsadex.account.activity.findpwd.SafeImageUrlRequest;
import com.ralsadex.account.activity.findpwd.SafeImageUrlResult;
import com.ralsadex.account.activity.guide.GuideActivity;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.base.BaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.sdk.SDKSSOAuthActivity;
import com.ralsadex.account.sdk.SSOEntryActivity;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.DisableEmojiEditText;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.AccountState;
import com.ralsadex.base.session.RegisterProvider;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.prefs.PreferenceStore;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

public class WizardEntryActivity extends AccountAuthenticatorActivity
    implements android.view.View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener, android.widget.TextView.OnEditorActionListener
{

    /**
     * Builds the four notification callbacks once, each bound to this activity, so
     * registerListeners and onDestroy pass the same instances to register and unregister.
     */
    public WizardEntryActivity()
    {
        accountHints = new ArrayList();
        unusedFlag = false;
        isSetUpMode = false;
        packageName = null;
        
        loginEventListener = new WizardLoginCallback(this);
        imageUrlListener = new WizardAccountCallback(this);
        captchaListener = new WizardCaptchaCallback(this);		   
        acquiringImageUrl = false;
        loadingImage = false;  
        
        registerEventListener = new WizardRegisterCallback(this);		         
    }

   
    /**
     * Maps an error code to a toast. Negative codes, 9 and any unlisted code fall back to the
     * network error; for example 5 shows bad_email, 14 or 17 shows bad_ver_code, and 16 shows
     * name_not_exist.
     */
    void showFindPwdError(int errorCode)
    {
        int messageId = R.string.common_network_error;
        if(errorCode < 0 || errorCode == 9)
            messageId = R.string.common_network_error;
        else
        if(errorCode == 5)
            messageId = R.string.bad_email;
        else
        if(errorCode == 14 || errorCode == 17)
            messageId = R.string.bad_ver_code;
        else
        if(errorCode == 16)
            messageId = R.string.name_not_exist;
        UiHelper.showToastResource(this, messageId, false);
    }

	/**
	 * source identifies which flow succeeded and is only used for logging and the RegisterFlowOver
	 * check. In setup mode the wizard moves on to sync settings, and the result is only delivered
	 * when that screen returns OK in onActivityResult.
	 */
	void handleSuccess(int source, boolean fromWizard)
	{
	    Logger.d("WizardEntryActivity", "onSuccess from: %d", new Object[] {
		    Integer.valueOf(source)
		});
	    if(isSetUpMode)
	    {
	    	openSyncSettings();
	    }
	    else
	    {
	        if(fromWizard)
	        {
	            // When fromWizard is set, this screen and the other login/SSO entry screens are closed
	            // together, so none stay on the back stack after success.
	            List list = new ArrayList();
	            list.add(getClass());
	            list.add(GuideActivity.class);
	            list.add(LoginActivity.class);
	            list.add(SDKSSOAuthActivity.class);
	            list.add(SSOEntryActivity.class);
	            BaseActivity.finishActivities(list);
	        }
	        // RegisterFlowOver is posted only when the source is 1 and fromWizard is set.
	        if(source == 1 && fromWizard)
	            NotificationCenter.getInstance().post("RegisterFlowOver", "1");
	        finishWithResult();
	    }
	}

    /**
     * loadingImage guards against overlapping loads. It stays true only while a request is actually
     * running.
     */
    void loadVerifyImage(String captchaKey, String captchaData)
    {
        if(loadingImage)
        {
            Logger.e("WizardEntryActivity", "already loading image...");
        } else
        {
            // Keeps the captcha key so performLogin can send it along with the code the user
            // types.
            imageUrl = captchaKey;
            loadingImage = true;
            CaptchaImageRequest request = new CaptchaImageRequest(captchaKey, captchaData);
            RequestExecutor executor = new RequestExecutor(request);
            // The listener is registered before execute so an early reply is not missed, and it is
            // removed again if the request could not start.
            NotificationCenter.getInstance().register(CaptchaResult.class, captchaListener);
            // The flag was set to true before execute so that a call arriving meanwhile is
            // refused. It is now overwritten by execute's result, so a request that failed to
            // start leaves new loads allowed.
            loadingImage = executor.execute();
            if(!loadingImage)
                NotificationCenter.getInstance().unregister(CaptchaResult.class, captchaListener);
        }
    }

    /**
     * Only 3, 4, 5, 6, 9, 10, 12, 21 and 100010 get their own message. The listed codes 7, 8, 11,
     * 13 and 15–20, and any other value, share the network error.
     */
    void showRegisterError(int errorCode)
    {
        int messageId = R.string.common_network_error;
        switch(errorCode)
        {
        case 7:
        case 8:
        case 11:
        case 13:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        default:
            messageId = R.string.common_network_error;
            break;

        case 3:
            messageId = R.string.register_error_password_format;
            break;

        case 6:
            messageId = R.string.register_error_phone_format;
            break;

        case 5:
            messageId = R.string.register_error_mail_format;
            break;

        case 4:
            messageId = R.string.invalid_uuid;
            break;

        case 9:
            messageId = R.string.register_error_server_is_error;
            break;

        case 10:
            messageId = R.string.register_error_register_fail;
            break;

        case 12:
            messageId = R.string.login_user_exist;
            break;

        case 100010: 
            messageId = R.string.bad_ver_code;
            break;

        case 21:
            messageId = R.string.register_error_type_value;
            break;
        }
        UiHelper.showToastResource(this, messageId, false);
    }

    
    // Shows the verify code row and loads the captcha carried by the response.
	private void onVerifyCodeRequired(ResponseData response)
	{
    // Visibility 0 is View.VISIBLE, and once the row is shown performLogin demands a code. IME
    // option 5 (next) on the password field moves focus on to the code field, whose editor action
    // now submits.
    verifyCodeLayout.setVisibility(0);
    loginPwdInput.setImeOptions(5);
    verifyCodeInput.setOnEditorActionListener(this);
    // The response must be a CaptchaResult; the cast throws ClassCastException otherwise.
    CaptchaResult captchaResult = (CaptchaResult) response;
    loadVerifyImage(captchaResult.key, captchaResult.data);
	}


	private boolean validateLoginInput(String userName, String password)
    {
        boolean valid = false;
        if(TextUtils.isEmpty(userName) || userName.length() > 100)
        {
            UiHelper.showToastResource(this, R.string.bad_name, false);
        } else
        {
            if(com.ralsadex.base.utils.InputValidator.isPhoneNumber(userName))
            {
                if(UrlConfig.isGlobal())
                    UiHelper.showToastResource(this, R.string.prohibit_phone, false);
                else
                    valid = true;
            } else
            if(com.ralsadex.base.utils.InputValidator.isEmail(userName) || com.ralsadex.base.utils.InputValidator.isDigits(userName))
            {
                if(TextUtils.isEmpty(password) || password.length() < 8)
                {
                    UiHelper.showToastResource(this, R.string.tip_pass, false);
                } else
                if(password.length() > 16)
                {
                    UiHelper.showToastResource(this, R.string.pwd_over_sixteen, false);
                } else
                {
                    valid = true;
                }
            } else
            {
                UiHelper.showToastResource(this, R.string.bad_name, false);
            }
        }
        return valid;
    }

    /**
     * Greys out and disables the login button; setBackground needs API 16, hence the annotation.
     */
    @TargetApi(16)
	final void setLoginButtonDisabled(){
	loginBtn.setBackground(getResources().getDrawable(R.drawable.white_button_disable));
	loginBtn.setTextColor(getResources().getColor(R.color.gray_highlight_text));
	loginBtn.setEnabled(false);
	}

    /**
     * Shows a prompt dialog whose body is the account-locked text inside the dialog_back_to_login
     * layout; the button handling is in WizardDialogClickListener.
     */
    private void showAccountLockedDialog()
    {
        View view = View.inflate(this, R.layout.dialog_back_to_login, null);
        ((TextView)view.findViewById(R.id.image_next_tv)).setText(getString(R.string.account_locked));
        ConfirmDialogHelper.show(this, R.string.prompt, 0, view, R.string.ok, 0, new WizardDialogClickListener(this));
    }

    final void reserved(){}
    
    /**
     * Runs when the captcha image is tapped and follows the same guard as loadVerifyImage: the
     * flag stays true only while a started request is running.
     */
    void requestVerifyImage()
    {
        if(acquiringImageUrl)
        {
            Logger.e("WizardEntryActivity", "already acquired image url...");
        } else
        {
            SafeImageUrlRequest request = new SafeImageUrlRequest();
            RequestRunner runner = new RequestRunner(request);
            acquiringImageUrl = true;
            NotificationCenter.getInstance().register(SafeImageUrlResult.class, imageUrlListener);
            acquiringImageUrl = runner.execute();
            if(!acquiringImageUrl)
                NotificationCenter.getInstance().unregister(SafeImageUrlResult.class, imageUrlListener);
        }
    }

    /**
     * -1 is RESULT_OK. The result=true bundle is given to AccountAuthenticatorActivity, which
     * hands it to the account manager's caller when the activity finishes.
     */
    private void finishWithResult()
    {
        setResult(-1);
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", true);
        setAccountAuthenticatorResult(bundle);
        finish();
    }

    /**
     * 0 is RESULT_CANCELED. No authenticator result is set, so AccountAuthenticatorActivity
     * reports a cancel to the caller.
     */
    private void cancelAndFinish()
    {
        setResult(0);
        finish();
    }
    /**
     * Checks run in order: field validation, then the password mix check, then the network, then
     * the request. The loading message appears only when performLogin reports that the request
     * started.
     */
    private void login()
    {
        String userName = loginNameInput.getText().toString();
        String password = loginPwdInput.getText().toString();
        if(validateLoginInput(userName, password))
        {
            // A password made only of digits, or only of ASCII letters, is refused with the same
            // tip as a bad length. For example, "abcdefgh" matches ^[a-zA-Z]* and fails while
            // "abcd1234" passes; an empty password, which phone names let through validation, also
            // matches and fails.
            if(com.ralsadex.base.utils.InputValidator.isDigits(password) || password.matches("^[a-zA-Z]*"))
            {
                UiHelper.showToastResource(this, R.string.tip_pass, false);
            } else
            {
                if(!NetworkHelper.getInstance().isNetworkAvailable())
                {
                    UiHelper.showToastResource(this, R.string.none_network_toast, true);
                } else
                {
                    // The AccountHelper is created on the first attempt that passes validation and
                    // reused after that.
                    if(loginSession == null)
                    loginSession = new AccountHelper();
                    if(performLogin(getPackageName(), userName, password)){
                        UiHelper.showLoadingMessage(getString(R.string.loging_in), this);
                    }
                
                }
                
            }
        }
        
    }

    /**
     * isSetUp turns on setup mode, which shows the bottom bar and routes success through sync
     * settings. An empty or missing PACKAGE_NAME keeps the current value, which onCreate then
     * defaults to this app's package.
     */
    void readIntentExtras(){
        Intent intent = getIntent();
        if(intent == null){
            Logger.e("WizardEntryActivity", "intent is null");
        }else{
            isSetUpMode = intent.getBooleanExtra("isSetUp", false);
            String callerPackage = intent.getStringExtra("PACKAGE_NAME");
            if(!TextUtils.isEmpty(callerPackage))
                packageName = callerPackage;
            checkAlreadyLoggedIn();
        }
    }
    /**
     * Every path ends with a toast call. Codes 100002 and 100008 also show the captcha row and
     * load a new image, 100010 clears the typed code so a fresh one is needed, 100009 opens the
     * locked dialog and leaves messageId at 0, and unknown codes show the network error.
     */
    void handleLoginFailure(ResponseData response)
    {
        int messageId = 0;
        int errorCode = response.errorCode;
        if(errorCode == 100002){
        	onVerifyCodeRequired(response);
            messageId = R.string.bad_name_pass;
        }else if(errorCode == 100004){
            messageId = R.string.password_none;
    	}else if(errorCode == 100008){
    		messageId = R.string.inputcode;
    		onVerifyCodeRequired(response);
    	}else if(errorCode == 100009){
 		    showAccountLockedDialog();
 	}else if(errorCode == 100010){
 		messageId = R.string.bad_ver_code;
 		verifyCodeInput.setText("");
 	}else if(errorCode == 100011){
 		messageId = R.string.name_not_exist;
 	}else{
 		messageId = R.string.common_network_error;
 	}
    UiHelper.showToastResource(this, messageId, false);
    }

    
    /**
     * chosenUi travels as the chosedUI extra; onClick passes "service" when the agreement text is
     * tapped.
     */
    void openPrivacyPage(String chosenUi)
    {
        Intent intent = new Intent(this, WizardUserPrivacyActivity.class);
        intent.putExtra("chosedUI", chosenUi);
        startActivity(intent);
    }

    /**
     * A code is required only while the verify-code row is visible. Returns whether the login
     * request was started.
     */
    protected boolean performLogin(String callerPackage, String userName, String password)
    {
        boolean started = false;
        String verifyCode = verifyCodeInput.getText().toString();
        if(verifyCodeInput.isShown() && TextUtils.isEmpty(verifyCode)) {
        	UiHelper.showToastResource(this, R.string.inputcode, false);
        } else{
            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_WIZARD", true);
            started = loginSession.login(callerPackage, userName, password, verifyCode, imageUrl, bundle);
        }
        return started;
    }


    /**
     * Called from readIntentExtras and on every resume. When the session is authorized, it turns
     * toasts on, tells the user and closes the wizard without setting a result.
     */
    void checkAlreadyLoggedIn()
    {
        if(accountSession != null && accountSession.isAuthorized())
        {
            Logger.d("WizardEntryActivity", "already login!");
            UiHelper.toastEnabled = true;
            UiHelper.showToastResource(this, R.string.already_login, true);
            finish();
        }
    }
    /**
     * Sets up the top, register and login views, then subscribes the register, login, image-URL
     * and captcha callbacks; onDestroy removes each one by the same key and instance.
     */
    void registerListeners()
    {
        initTopViews();
        initRegisterViews();
        NotificationCenter.getInstance().register("Register", registerEventListener);
        initLoginViews();
        NotificationCenter.getInstance().register("Login", loginEventListener);
        NotificationCenter.getInstance().register(SafeImageUrlResult.class, imageUrlListener);
        NotificationCenter.getInstance().register(CaptchaResult.class, captchaListener);
    }

    /**
     * The detector is fed from onTouchEvent; what each gesture does is decided by
     * WizardGestureListener.
     */
    void initTopViews(){
        GestureDetector detector;
        android.view.GestureDetector.OnGestureListener gestureListener;
        gestureListener = new WizardGestureListener(this);
        detector = new GestureDetector(this, gestureListener);
        gestureDetector = detector;
        viewSwitcher = (ViewSwitcher)findViewById(R.id.view_switcher);
        signUpTv = (TextView)findViewById(R.id.sign_up_tv);
        loginTv = (TextView)findViewById(R.id.login_tv);
        signUpCursor = (ImageView)findViewById(R.id.cursor_signup);
        loginCursor = (ImageView)findViewById(R.id.cursor_login);
        bottomLayout = (RelativeLayout)findViewById(R.id.rl_bottom);
        // The back arrow and the next button both go to onClick, which decides by view id.
        int clickableIds[] = {
                R.id.iv_pre, R.id.view_next
            };
            int ids[] = clickableIds;
            int count = ids.length;
            for(int j = 0; j < count; j++)
            {
                int viewId = ids[j];
                findViewById(viewId).setOnClickListener(this);
            }
        int bottomVisibility;
        // The bottom bar holding those two buttons is shown only in setup mode, so
        // readIntentExtras must run before this.
        if(isSetUpMode)
            bottomVisibility=View.VISIBLE;
        else
        	bottomVisibility=View.GONE;
            bottomLayout.setVisibility(bottomVisibility);
            signUpTv.setOnClickListener(this);
            loginTv.setOnClickListener(this);
            // The wizard always opens on the sign-up page.
            showSignUpPage();
    }
    
    protected void initLoginViews()
    {
        verifyCodeLayout = (LinearLayout)findViewById(R.id.verify_code_ll);
        verifyCodeInput = (EditText)findViewById(R.id.verify_code_et);
        verifyCodeIv = (ImageView)findViewById(R.id.verify_code_iv);
        verifyCodeIv.setOnClickListener(this);
        loginPwdInput = (EditText)findViewById(R.id.login_pwd_et);
        loginPwdInput.setOnEditorActionListener(this);
        loginNameInput = (EditText)findViewById(R.id.login_name_et);
        // Pre-fills the name saved under last_login_username when one exists.
        String lastUserName = PreferenceStore.getString(getApplicationContext(), "last_login_username");
        if(!TextUtils.isEmpty(lastUserName))
            loginNameInput.setText(lastUserName);
        loginShowPwdCb = (CheckBox)findViewById(R.id.login_show_pwd_cb);
        loginShowPwdCb.setOnCheckedChangeListener(this);
        loginBtn = (Button)findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        TextView forgetTv = (TextView)findViewById(R.id.tv_forget);
        String text = getString(R.string.forget);
        StringBuilder builder = new StringBuilder(String.valueOf(text));
        // The forget label is the forget string with "?" appended, parsed as HTML.
        text = "?";
        forgetTv.setText(Html.fromHtml(builder.append(text).toString()));
        forgetTv.setOnClickListener(this);
    }
    
    /**
     * 4097 is the request code that onActivityResult checks; only an OK result from that screen
     * finishes the wizard with success.
     */
    void openSyncSettings()
    {
        Intent intent = new Intent(this, WizardSyncSettingActivity.class);
        startActivityForResult(intent, 4097);
    }

    /**
     * Every finish plays the custom enter and exit transition instead of the default one.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }
    
    public void initRegisterViews()
    {
        agreementTv = (TextView)findViewById(R.id.cb_tv);
        agreementTv.setOnClickListener(this);
        registerAccountInput = (EditText)findViewById(R.id.register_account_input_et);
        registerBtn = (Button)findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);
        accountHints.add(getString(R.string.registe_mail));
        registerAccountInput.setHint(getString(R.string.input_phone_email));
        registerShowPwdCb = (CheckBox)findViewById(R.id.show_pass);
        registerShowPwdCb.setOnCheckedChangeListener(this);
        registerPwdInput = (DisableEmojiEditText)findViewById(R.id.register_pwd_et);
        // Enter or done on the register password field submits through onEditorAction.
        registerPwdInput.setOnEditorActionListener(this);
    }
    
    /**
     * Child 0 is sign-up and child 1 is login; onClick and onEditorAction rely on these indexes.
     * The animations are set before switching so the slide goes in the matching direction.
     */
    void showSignUpPage()
    {
        viewSwitcher.setInAnimation(this, R.anim.slide_in_left);
        viewSwitcher.setOutAnimation(this, R.anim.slide_out_right);
        viewSwitcher.setDisplayedChild(0);
        signUpCursor.setVisibility(View.VISIBLE);
        loginCursor.setVisibility(View.GONE);
    }

    /**
     * Mirror of showSignUpPage, sliding the other way to child 1.
     */
    void showLoginPage()
    {
        viewSwitcher.setInAnimation(this, R.anim.slide_in_right);
        viewSwitcher.setOutAnimation(this, R.anim.slide_out_left);
        viewSwitcher.setDisplayedChild(1);
        signUpCursor.setVisibility(View.GONE);
        loginCursor.setVisibility(View.VISIBLE);
    }
    
    /**
     * Starts the verify screen by its action, copying this activity's extras and adding
     * forgot=true. The typed name picks the type: containing "@" gives 2, a phone number gives 3,
     * all digits keeps 1, and anything else gives 0 and adds no type or account extras. For
     * example "bob" adds nothing; an empty name also adds nothing.
     */
    void forgotPassword()
    {
        int accountType = 1;
        Intent intent = getIntent();
        Intent verifyIntent =  new Intent("com.ralsadex.account.intent.verify");
        if(intent != null)
        {
            Bundle extras = intent.getExtras();
            if(extras != null)
                verifyIntent.replaceExtras(extras);
        }
        verifyIntent.putExtra("forgot", true);
        String accountName = (loginNameInput.getText().toString().trim());
        if(!TextUtils.isEmpty(accountName)){
            if(accountName.indexOf("@") >= 0)
                accountType = 2;
            else
            if(com.ralsadex.base.utils.InputValidator.isPhoneNumber(accountName))
                accountType = 3;
            else
            if(!com.ralsadex.base.utils.InputValidator.isDigits(accountName))
                accountType = 0;
            if(accountType != 0)
            {
                verifyIntent.putExtra("type", accountType);
                verifyIntent.putExtra("account", accountName);
            }
        }
        startActivity(verifyIntent);
    }

	/**
	 * Returns true only if the request started. Unlike login, the name must contain "@" or be a
	 * phone number, so all-digit names are refused. The password must be 8–16 characters and not
	 * only digits or only letters.
	 */
	public final boolean register()
    {
        boolean started = false;
        if(!NetworkHelper.getInstance().isNetworkAvailable())
        {
        	UiHelper.showToastResource(this, R.string.none_network_toast, false);
        }else{
            String accountName = registerAccountInput.getText().toString();
            String password = registerPwdInput.getText().toString();
            if(TextUtils.isEmpty(accountName) || accountName.length() > 100)
            {
            	UiHelper.showToastResource(this, R.string.bad_name, false);
            }else{
                int accountType;
                accountType = 0;
                // Trimming happens after the length check, so the 100-character limit applies to
                // the untrimmed text.
                accountName = accountName.trim();
                // 2 = e-mail account, 3 = phone account
                if(accountName.indexOf("@") >= 0){
                    accountType = 2;
                }else if(com.ralsadex.base.utils.InputValidator.isPhoneNumber(accountName)){
                    accountType = 3;
                }
                if(accountType == 0)
                {
                    UiHelper.showToastResource(this, R.string.bad_name, false);
                }else{
                    if(TextUtils.isEmpty(password) || password.length() < 8)
                    {
                        UiHelper.showToastResource(this, R.string.tip_pass, false);
                    }else if(password.length() > 16)
                    {
                        UiHelper.showToastResource(this, R.string.pwd_over_sixteen, false);
                    }else if(com.ralsadex.base.utils.InputValidator.isDigits(password) || password.matches("^[a-zA-Z]*"))
                    {
                        UiHelper.showToastResource(this, R.string.tip_pass, false);
                    }else{
                        if(accountSession.isAuthorized())
                        {
                            Logger.e("WizardEntryActivity", "already login, cannot register");
                        }else{                        	
                            // The state moves to authorizing before the request runs and back to
                            // none if it could not start, together with dismissing the loading
                            // message.
                            accountSession.setState(AccountState.authorizing);
                            RegisterProvider provider = new RegisterProvider(accountSession, accountName, accountType, password);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FROM_WIZARD", true);
                            provider.setExtras(bundle);
                            RequestRunner runner = new RequestRunner(provider);
                            UiHelper.showLoadingMessage(getString(R.string.signing_up), this);
                            started = runner.execute();
                            if(!started)
                            {
                                accountSession.setState(AccountState.none);
                                UiHelper.dismissLoading();
                                UiHelper.showToastResource(this, R.string.none_network_toast, false);
                            }
                        }
                    }
                }
            }
        }
        return started;
    }

	/**
	 * Only an OK result for request 4097 completes the flow; a cancel from sync settings leaves
	 * the wizard open.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 4097 && resultCode == -1)
            finishWithResult();
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Records RESULT_CANCELED and finishes before the default back handling runs.
        cancelAndFinish();
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Toggle between visible (145) and hidden (129) password input, keeping the selection
        switch(buttonView.getId())
        {
        case R.id.login_show_pwd_cb:
            int loginSelStart;
            int loginSelEnd;
            if(isChecked)
            {
                loginSelStart = loginPwdInput.getSelectionStart();
                loginSelEnd = loginPwdInput.getSelectionEnd();
                loginPwdInput.setInputType(145);
                Selection.setSelection(loginPwdInput.getEditableText(), loginSelStart, loginSelEnd);
            } else
            {
                loginSelStart = loginPwdInput.getSelectionStart();
                loginSelEnd = loginPwdInput.getSelectionEnd();
                loginPwdInput.setInputType(129);
                Selection.setSelection(loginPwdInput.getEditableText(), loginSelStart, loginSelEnd);
            }
            break;

        case R.id.show_pass:
            int registerSelStart;
            int registerSelEnd;
            if(isChecked)
            {
                registerSelStart = registerPwdInput.getSelectionStart();
                registerSelEnd = registerPwdInput.getSelectionEnd();
                registerPwdInput.setInputType(145);
                Selection.setSelection(registerPwdInput.getEditableText(), registerSelStart, registerSelEnd);
            } else
            {
                registerSelStart = registerPwdInput.getSelectionStart();
                registerSelEnd = registerPwdInput.getSelectionEnd();
                registerPwdInput.setInputType(129);
                Selection.setSelection(registerPwdInput.getEditableText(), registerSelStart, registerSelEnd);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View view)
    {
        Logger.d("WizardEntryActivity", "onClick");
        // lastClickTime starts at 0, so the first click passes the one-second check.
        long now = System.currentTimeMillis();
        // Ignore clicks that come within a second of the previous one
        if(now - lastClickTime >= 1000L)
        {
            lastClickTime = now;
            switch(view.getId())
            {
            case R.id.cb_tv:
                openPrivacyPage("service");
                break;

            case R.id.iv_pre:
            	this.finish();
                break;

            case R.id.view_next:
                // Finishes with success directly, without going through sync settings.
                finishWithResult();;
                break;

            case R.id.sign_up_tv:
                if(viewSwitcher.getDisplayedChild() != 0)
                    showSignUpPage();
                break;

            case R.id.login_tv:
                if(viewSwitcher.getDisplayedChild() != 1)
                    showLoginPage();
                break;

            case R.id.register_btn:
                UiHelper.hideKeyboardIfFocused(this);
                register();
                break;

            case R.id.tv_forget:
                forgotPassword();
                break;

            case R.id.login_btn:
                UiHelper.hideKeyboardIfFocused(this);
                login();
                break;

            case R.id.verify_code_iv:
                requestVerifyImage();
                break;

            default:
                break;
            }
        }
    }

    /**
     * readIntentExtras runs before the layout is built, so isSetUpMode is already set when
     * initTopViews decides whether the bottom bar shows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        readIntentExtras();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_entry);
        if(TextUtils.isEmpty(packageName))
            packageName = getPackageName();
        accountManager = AccountManager.get(this);
        accountSession = AccountContext.getAccountSession();
        registerListeners();
    }
    /**
     * Removes each subscription made in registerListeners, using the same key and instance.
     */
    @Override
    protected void onDestroy()
    {
        NotificationCenter.getInstance().unregister("Register", registerEventListener);
        NotificationCenter.getInstance().unregister("Login", loginEventListener);
        NotificationCenter.getInstance().unregister(SafeImageUrlResult.class, imageUrlListener);
        NotificationCenter.getInstance().unregister(CaptchaResult.class, captchaListener);
        super.onDestroy();
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        boolean handled = false;
        // IME "done" or Enter key down submits the page currently shown
        if(actionId == 6 || event != null && event.getKeyCode() == 66 && event.getAction() == 0)
        {
            UiHelper.hideKeyboardIfFocused(this);
            if(viewSwitcher.getDisplayedChild() == 0)
                register();
            else
                login();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Toasts are switched off while the screen is not in front; onResume switches them back
        // on.
        UiHelper.toastEnabled = false;
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        UiHelper.resetFontScale(this);
        UiHelper.toastEnabled = true;
        checkAlreadyLoggedIn();
    }

    /**
     * The detector sees every touch, but its return value is ignored and the default handling
     * decides the result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private List<String> accountHints;
    EditText registerAccountInput;
    Button registerBtn;
    private CheckBox registerShowPwdCb;
    private DisableEmojiEditText registerPwdInput;
	ViewSwitcher viewSwitcher;
    TextView signUpTv;
    TextView loginTv;
    ImageView signUpCursor;
    ImageView loginCursor;
    TextView agreementTv;
    RelativeLayout bottomLayout;
    boolean unusedFlag;
    GestureDetector gestureDetector;
    boolean isSetUpMode;
    private EditText loginNameInput;
    private EditText loginPwdInput;
    private CheckBox loginShowPwdCb;
    /**
     * Created on the first login attempt that passes validation; performLogin uses it.
     */
    protected AccountHelper loginSession;
    EditText verifyCodeInput;
    ImageView verifyCodeIv;
    private Button loginBtn;
    private String packageName;
    /**
     * Shared session from AccountContext; register and checkAlreadyLoggedIn read its authorization
     * state.
     */
    AccountManager2 accountSession;
    /**
     * Key of the last captcha loaded, sent with the typed code on login.
     */
    private String imageUrl;
    private LinearLayout verifyCodeLayout;
    AccountManager accountManager;
    /**
     * Time of the last accepted click, used by the one-second guard in onClick.
     */
    long lastClickTime;
    private KeyedListener<ResponseData> loginEventListener;
    private EventListener<SafeImageUrlResult> imageUrlListener;
    private EventListener<CaptchaResult> captchaListener;
    /**
     * True only while a safe image URL request is running.
     */
    boolean acquiringImageUrl;
    /**
     * True only while a captcha image request is running.
     */
    boolean loadingImage;
    private KeyedListener<ResponseData> registerEventListener;
}
