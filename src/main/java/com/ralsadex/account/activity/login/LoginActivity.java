/*
 * Runs the account login screen: it reads launch extras, validates the typed name and password,
 * and hands the login to LoginController, or hands off to a third-party login, registration or
 * password-recovery screen. Login and registration outcomes arrive as "Login" and "Register"
 * notifications. Captcha address and image results arrive as typed notifications through listeners
 * that are registered only while a request is in flight. A failed login can reveal the verify-code
 * row, and the captcha key loaded there is sent with the next login attempt. On success,
 * onLoginSuccess closes other activities, sets the result and finishes, optionally starting the
 * activity named by the "out" extra.
 */
package com.ralsadex.account.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ralsadex.account.activity.findpwd.CaptchaImageRequest;
import com.ralsadex.account.activity.findpwd.CaptchaResult;
import com.ralsadex.account.activity.findpwd.SafeImageUrlRequest;
import com.ralsadex.account.activity.findpwd.SafeImageUrlResult;
import com.ralsadex.account.activity.guide.GuideActivity;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.authentication.setupwizard.WizardEntryActivity;
import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.sdk.SDKSSOAuthActivity;
import com.ralsadex.account.sdk.SSOEntryActivity;
import com.ralsadex.account.ui.ConfirmDialogHelper;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.RequestExecutor;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResponseData;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.InputValidator;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.DisplayUtil;
import com.ralsadex.framework.util.PreferenceStore;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.materialdesign.views.ButtonFloat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements several listener interfaces itself, so one instance handles editor actions, text
 * changes in both input fields, every click, the show-password checkbox and the drawer open/close
 * events.
 */
public class LoginActivity extends TitleBaseActivity implements
		TextView.OnEditorActionListener, TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

	private static final String TAG = "LoginActivity";

	private TextView rightTextView;

	/**
	 * Target package sent with logins; it comes from the PACKAGE_NAME extra and falls back to this
	 * app's own package in onCreate.
	 */
	private String packageName = null;

	private EditText nameEditText;
	private EditText pwdEditText;
	private CheckBox showPwdCheckBox;
	private Button loginButton;
	private SlidingDrawer loginDrawer;
	private Button handleDrawerButton;
	
	private LinearLayout verifyCodeLayout;
	EditText verifyCodeEditText;
	ImageView verifyCodeImageView;
	private TextView nextTextView;
	private LinearLayout chinaItemsLayout; // 国内第三方登录布局
	private LinearLayout globalItemsLayout; // 国际第三方登录布局

	/**
	 * Session fetched in initContent; if it is already authorized there, the screen finishes at
	 * once.
	 */
	private AccountManager2 accountSession = null;

	/**
	 * Receives the captcha address result started by requestCaptchaUrl.
	 */
	private EventListener<SafeImageUrlResult> findPwdListener = new LoginResultListener(this);
	/**
	 * Receives the captcha image result started by loadCaptcha.
	 */
	private EventListener<CaptchaResult> captchaListener = new CaptchaListener(this);

	/**
	 * Created lazily, on the first password login or third-party login, with the packageName
	 * current at that time.
	 */
	protected LoginController loginHelper;

	/**
	 * Registered under "Login" only when initContent finds no authorized session; onDestroy
	 * unregisters it either way.
	 */
	private KeyedListener<ResponseData> loginResultListener = new LoginSuccessListener(this);

	private KeyedListener<ResponseData> registerResultListener = new RegisterSuccessListener(this);

	/**
	 * Activity to start after a successful login, taken from the serializable "out" extra; stays
	 * null when the extra is absent.
	 */
	private Class<? extends Activity> outClass;

	/**
	 * Guards against overlapping requests. Each flag is set before its request runs and is cleared
	 * here only when execute reports that the request did not start.
	 */
	boolean acquiringCaptchaUrl = false;
	boolean loadingCaptcha = false;

	/**
	 * Key of the last captcha requested through loadCaptcha; submitLogin sends it with the typed
	 * verify code.
	 */
	private String captchaUrl;
	private boolean fromPwd; // 是否从忘记密码过来

	/**
	 * Set from the SSO extra. It switches registration and recovery to the web flows and makes
	 * onLoginSuccess return an Intent carrying from_sso_login.
	 */
	private boolean fromSso = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so fromPwd, fromSso, outClass and any supplied
		// package name are already set when the base class's creation runs.
		readIntentExtras();
		super.onCreate(savedInstanceState);

		if (TextUtils.isEmpty(packageName)) {
			packageName = getPackageName();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes all four listeners, matching the registrations made in initContent, loadCaptcha
		// and requestCaptchaUrl.
		NotificationCenter.getInstance().unregister("Login", loginResultListener);
		NotificationCenter.getInstance().unregister(SafeImageUrlResult.class, findPwdListener);
		NotificationCenter.getInstance().unregister(CaptchaResult.class, captchaListener);
		NotificationCenter.getInstance().unregister("Register", registerResultListener);

		super.onDestroy();
	}

	/**
	 * Leaves every field at its default when there is no Intent, so packageName then falls back to
	 * this app's package in onCreate.
	 */
	private void readIntentExtras() {

		Intent intent = getIntent();
		if (intent == null) {
			Logger.log(TAG, "handler intent is null");
			return;
		}

		Serializable out = intent.getSerializableExtra("out");
		if (null != out) {
			// The extra is cast straight to Class and used later in startActivity.
			outClass = (Class) out;
		}

		fromPwd = intent.getBooleanExtra("FromPwd", false);
		fromSso = intent.getBooleanExtra("com.ralsadex.TokenCachingStrategy.IsSSO", false);
		
		String nameString = intent.getStringExtra("PACKAGE_NAME");
		if (!TextUtils.isEmpty(nameString)) {
			packageName = nameString;
		}

	}

	/**
	 * Maps the numeric codes 5, 14, 16 and 17 to messages; any other code falls through to the
	 * generic network error toast.
	 */
	void showErrorCode(int errorCode) {
		int errorRes = R.string.common_network_error;
		switch (errorCode) {
		case 5:// User acount is not in correct format
			errorRes = R.string.bad_email;
			break;
		case 14:// Bad verification code
		case 17:
			errorRes = R.string.bad_ver_code;
			break;
		case 16:// Bad User Account
			errorRes = R.string.name_not_exist;
			break;
		default:
			errorRes = R.string.common_network_error;
			break;
		}
		UiHelper.showToastResource(this, errorRes, false);
	}

	/**
	 * Three cases. isLogin closes every activity except this one and the listed entry screens.
	 * bind closes the third-party flow (request 4100) and then either the web flows for SSO or
	 * registration plus other activities. Otherwise only an SSO caller is handled, by closing the
	 * web flows. isThird is not read.
	 */
	void onLoginSuccess(boolean isLogin, boolean bind, boolean isThird) {
		Logger.d(TAG, "onSuccess fromsso: %b", isLogin);

		if (isLogin) {
			List<Class<? extends Activity>> exclude = new ArrayList<Class<? extends Activity>>();
			exclude.add(this.getClass());
			exclude.add(GuideActivity.class);
			exclude.add(SDKSSOAuthActivity.class);
			exclude.add(HomeActivity.class);
			exclude.add(SSOEntryActivity.class);
			exclude.add(WizardEntryActivity.class);

			// Runs before finish(), so this activity is excluded from the list and closes through
			// its own finish() below.
			finishActivitiesExcept(exclude);

			// In the SSO case the result Intent reports isLogin; the plain RESULT_OK further down
			// is skipped, so that Intent is not overwritten.
			if (fromSso) {
				Intent i = new Intent();
				i.putExtra("from_sso_login", isLogin);
				setResult(Activity.RESULT_OK, i);
			}
		} else if (bind) {
			finishActivity(4100);
			if (fromSso) {
				this.finishActivity(4098);
				this.finishActivity(4099);
				Intent i = new Intent();
				i.putExtra("from_sso_login", isLogin);
				setResult(Activity.RESULT_OK, i);
			} else {
				this.finishActivity(4097);

				List<Class<? extends Activity>> exclude = new ArrayList<Class<? extends Activity>>();
				exclude.add(this.getClass());
				exclude.add(SDKSSOAuthActivity.class);
				exclude.add(HomeActivity.class);
				exclude.add(SSOEntryActivity.class);
				exclude.add(WizardEntryActivity.class);

				finishActivitiesExcept(exclude);
			}
		} else if (fromSso) {
			this.finishActivity(4098);
			this.finishActivity(4099);
			Intent i = new Intent();
			i.putExtra("from_sso_login", isLogin);
			setResult(Activity.RESULT_OK, i);
		}

		// Starts the requested follow-up activity in every branch, including when initContent
		// calls this because the session is already authorized.
		if (null != outClass) {
			startActivity(new Intent(this, outClass));
		}

		if (!fromSso) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
	
	/**
	 * Shows a toast for the first rule that fails and returns false. The name must be non-empty
	 * and at least 8 characters, and not 9 digits. Example: "123456789" is rejected, "12345678"
	 * passes. The password only has to be non-empty here; doLogin applies the stronger password
	 * rule.
	 */
	private boolean checkInput(String name, String pass) {

		boolean ready = false;
		if (TextUtils.isEmpty(name) || name.length() < 8) {
			UiHelper.showToastResource(this, R.string.bad_name, false);
		} else if (InputValidator.isNumeric(name) && (name.length() == 9)) {
			UiHelper.showToastResource(this, R.string.bad_name, false);
		} else if (TextUtils.isEmpty(pass)) {
            UiHelper.showToastResource(this, R.string.bad_pass, false);
        }else {
			ready = true;
		}
		return ready;
	}

	/**
	 * Reveals the whole verify-code row. An image is loaded only when the error response is a
	 * CaptchaResult; otherwise the user has to tap the image or the next link to fetch one.
	 */
	private void showVerifyCodeView(ResponseData result) {
		verifyCodeLayout.setVisibility(View.VISIBLE);
		verifyCodeEditText.setVisibility(View.VISIBLE);
		verifyCodeImageView.setVisibility(View.VISIBLE);
		nextTextView.setVisibility(View.VISIBLE);

		if (result instanceof CaptchaResult) {
			CaptchaResult res = (CaptchaResult) result;
			loadCaptcha(res.key, res.data);
		}
	}

	/**
	 * Registers captchaListener before execute so a result cannot arrive unheard. If execute
	 * returns false, the flag and registration are undone so a later call can try again.
	 */
	final void loadCaptcha(String key, String data) {
		if (loadingCaptcha) {
			Logger.e(TAG, "already loading image...");
			return;
		}
		captchaUrl = key;
		loadingCaptcha = true;
		CaptchaImageRequest imageRequest = new CaptchaImageRequest(key, data);
		RequestExecutor runner = new RequestExecutor(imageRequest);
		NotificationCenter.getInstance().register(CaptchaResult.class, captchaListener);
		if (!runner.execute()) {
			loadingCaptcha = false;
			NotificationCenter.getInstance().unregister(CaptchaResult.class, captchaListener);
		}
	}

	/**
	 * 设置第三方登录图标，如果是国内帐号，则显示微信、微博、QQ、乐蛙，国际帐号显示google,facebook
	 * ,twitter
	 */
	private void setupThirdPartyLogin(View v) {
		// Each array holds pairs: view id at even index, drawable at the next odd index. That is
		// why every loop steps by 2 and reads index + 1.
		int[] globals = { R.id.login_facebook_iv, R.drawable.ic_facebook, // facebook
				R.id.login_twitter_iv, R.drawable.ic_twitter, // twitter
				R.id.login_google_iv, R.drawable.ic_google // google
		};
		int[] chinas = { R.id.login_wechat_iv, R.drawable.ic_wechat, // 微信
				R.id.login_weibo_iv, R.drawable.ic_weibo, // 微博
				R.id.login_qq_iv, R.drawable.ic_qq, // QQ
				R.id.login_lewa_iv, R.drawable.ic_lewa }; // 乐蛙

		// In global mode the global icons are shown, the China icons and their row are hidden, and
		// the global row gets a 20dp bottom margin. China mode mirrors this. With neither mode
		// set, both rows are shown.
		if (UrlConfig.isGlobal()) { // 国际帐号登录
			int size = globals.length;
			for (int index = 0; index < size; index += 2) {
				ButtonFloat icon = (ButtonFloat) v.findViewById(globals[index]);
				icon.setBackgroundResource(globals[index + 1]);
				icon.setRippleSpeed(10);
				icon.setVisibility(View.VISIBLE);
				icon.setOnClickListener(this);
			}
			// Looked up on the activity rather than on v, unlike the other views here.
			findViewById(R.id.blank_view).setVisibility(View.GONE);

			size = chinas.length;
			for (int index = 0; index < size; index += 2) {
				v.findViewById(chinas[index]).setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) globalItemsLayout.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, DisplayUtil.dipToPx(this, 20.0f));
			globalItemsLayout.setLayoutParams(layoutParams);
			chinaItemsLayout.setVisibility(View.GONE);

		} else if (UrlConfig.isChina()) { // 国内帐号登录
			int size = chinas.length;
			for (int index = 0; index < size; index += 2) {
				ButtonFloat icon = (ButtonFloat) v.findViewById(chinas[index]);
				icon.setBackgroundResource(chinas[index + 1]);
				icon.setRippleSpeed(10);
				icon.setVisibility(View.VISIBLE);
				icon.setOnClickListener(this);
			}

			size = globals.length;
			for (int index = 0; index < size; index += 2) {
				v.findViewById(globals[index]).setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chinaItemsLayout.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, DisplayUtil.dipToPx(this, 20.0f));
			chinaItemsLayout.setLayoutParams(layoutParams);
			globalItemsLayout.setVisibility(View.GONE);
		} else {
			setupSocialButtons(v, globals, chinas);
		}
	}

	/**
	 * 同时显示国内和国际第三方登录按钮
	 * 
	 * @param v
	 * @param globals
	 * @param chinas
	 */
	private void setupSocialButtons(View v, int[] globals, int chinas[]) {
		// Both rows need more room, so the drawer is fixed at 180dp and the global row gets 20dp
		// margins above and below.
		ViewGroup.LayoutParams lp = loginDrawer.getLayoutParams();
		lp.height = DisplayUtil.dipToPx(getApplicationContext(), 180.0f);
		loginDrawer.setLayoutParams(lp);

		int size = chinas.length;
		for (int index = 0; index < size; index += 2) {
			ButtonFloat icon = (ButtonFloat) v.findViewById(chinas[index]);
			icon.setRippleSpeed(10);
			icon.setBackgroundResource(chinas[index + 1]);
			icon.setVisibility(View.VISIBLE);
			icon.setOnClickListener(this);
		}

		size = globals.length;
		for (int index = 0; index < size; index += 2) {
			ButtonFloat icon = (ButtonFloat) v.findViewById(globals[index]);
			icon.setRippleSpeed(10);
			icon.setBackgroundResource(globals[index + 1]);
			icon.setVisibility(View.VISIBLE);
			icon.setOnClickListener(this);
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) globalItemsLayout.getLayoutParams();
		int value = DisplayUtil.dipToPx(this, 20.0f);
		layoutParams.setMargins(0, value, 0, value);
		globalItemsLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Passes the original launch extras through and asks for result code 4100, which
	 * onLoginSuccess later closes with finishActivity(4100) in its bind branch.
	 */
	private void startThirdPartyLogin(int platformId) {

		Intent intent = this.getIntent();
		Bundle extras = null;
		if (intent != null) {
			extras = intent.getExtras();
		}

		if (loginHelper == null)
			loginHelper = new LoginController(this, packageName);
		// The platform id comes from onClick's icon mapping and is forwarded unchanged.
		loginHelper.startLogin(this, extras, 4100, platformId);
	}

	protected void inflateContent() {}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initContent(Bundle savedInstanceState, View container) {
		findViews(container);

		// Reads the shared session stored under "account" and casts it without a null check, so
		// that entry must be present when this screen opens.
		accountSession = (AccountManager2) KeyValueStore.getInstance().get("account");
		if (accountSession.isAuthorized()) {
			onLoginSuccess(false, false, false);
		} else {
			NotificationCenter.getInstance().register("Login", loginResultListener);
			NotificationCenter.getInstance().register("Register", registerResultListener);
		}

	}

	/**
	 * Order matters: loginDrawer and both item rows must be assigned before setupThirdPartyLogin
	 * uses them.
	 */
	protected void findViews(View v) {

		verifyCodeLayout = (LinearLayout) v.findViewById(R.id.verify_code_ll);
		verifyCodeEditText = (EditText) v.findViewById(R.id.verify_code_et);
		verifyCodeImageView = (ImageView) v.findViewById(R.id.verify_code_iv);
		nextTextView = (TextView) v.findViewById(R.id.image_next_tv);

		nextTextView.setOnClickListener(this);
		verifyCodeImageView.setOnClickListener(this);
		pwdEditText = (EditText) v.findViewById(R.id.login_pwd_et);
		pwdEditText.setOnEditorActionListener(this);
		pwdEditText.addTextChangedListener(this);
		nameEditText = (EditText) v.findViewById(R.id.login_name_et);

		loginDrawer = (SlidingDrawer) v.findViewById(R.id.login_sd);
		chinaItemsLayout = (LinearLayout) v.findViewById(R.id.china_items_ll);
		globalItemsLayout = (LinearLayout) v.findViewById(R.id.global_items_ll);
		setupThirdPartyLogin(v);

		handleDrawerButton = (Button) v.findViewById(R.id.handle_sd_bt);

		loginDrawer.setOnDrawerCloseListener(this);
		loginDrawer.setOnDrawerOpenListener(this);

		nameEditText.setHint(R.string.hint_logion_name);
		// The name field is prefilled from preferences before this activity is added as its text
		// watcher, so the prefill does not trigger afterTextChanged.
		String notEncodedName = PreferenceStore.getString(getApplicationContext(),
				"last_login_username");
		if (!TextUtils.isEmpty(notEncodedName)) {
			nameEditText.setText(notEncodedName);//account
		}
		
		nameEditText.addTextChangedListener(this);
		showPwdCheckBox = (CheckBox) v.findViewById(R.id.login_show_pwd_cb);
		showPwdCheckBox.setOnCheckedChangeListener(this);
		TextView forgetPwdView = (TextView) v.findViewById(R.id.tv_forget);
		forgetPwdView.setText(Html.fromHtml("<u>" + getString(R.string.forget_pass) + "</u>"));
		forgetPwdView.setOnClickListener(this);
		// Found on the activity rather than on the container v.
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		showPwdCheckBox.setOnClickListener(this);
		
		String packname = getIntent().getStringExtra("PACKAGE_NAME");
		// For an SSO caller that uses the SDK web page while the SDK package is not installed, the
		// register link and forgot link are hidden. rightTextView is null-checked because the
		// title view may not be inflated yet.
		if (!TextUtils.isEmpty(packname) && fromSso) {
			if (AppUtils.usesSdkWebPage(this, packname)) {
				if (!AppUtils.isPackageInstalled(this, "com.ralsadex.account.sdk")) {
					if (rightTextView != null) {
						rightTextView.setVisibility(View.GONE);
					}
					forgetPwdView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected int getRightTitleLayoutId() {
		return R.layout.title_bar_resigeter_right_view;
	}

	@Override
	protected void onTitleReady() {
		setTitleResId(R.string.login_title);
		setTitleIcon((Drawable) null);
		// The back button is hidden when the screen was opened from password recovery.
		setBackButtonVisible(!fromPwd);
	}

	@Override
	protected void onRightTitleInflated(View rightTitle) {
		rightTextView = (TextView) rightTitle.findViewById(R.id.right_tv);
		rightTextView.setText(R.string.register_account);
		rightTextView.setOnClickListener(this);
	}

	/**
	 * Codes 100002 and 100008 also reveal the verify-code row. 100009 opens the locked-account
	 * dialog and passes 0 as the toast resource. Codes not listed keep the network error message.
	 */
	void onLoginError(ResponseData data) {
		int errCode = data.errorCode;
		int tipRes = R.string.common_network_error;

		if (errCode == 100002) {
			tipRes = R.string.bad_name_pass;
			showVerifyCodeView(data);
		} else if (errCode == 100004) {
			tipRes = R.string.password_none;
		} else if (errCode == 100008) {
			tipRes = R.string.inputcode;
			showVerifyCodeView(data);
		} else if (errCode == 100009) {
			tipRes = 0;
			showAccountLockedDialog();
		} else if (errCode == 100010) {
			tipRes = R.string.bad_ver_code;
		} else if (errCode == 100011) {
			tipRes = R.string.name_not_exist;
		}
		UiHelper.showToastResource(this, tipRes, false);
	}

	/**
	 * Reuses the dialog layout's image_next_tv text view to show the locked-account message.
	 */
	private void showAccountLockedDialog() {
		View customView = View.inflate(this, R.layout.dialog_back_to_login, null);
		((TextView) customView.findViewById(R.id.image_next_tv))
				.setText(getString(R.string.account_locked));
		ConfirmDialogHelper.showDialog(this, R.string.prompt, 0, customView, R.string.ok, 0,
				new DialogClickListener(this));
	}

	/**
	 * get captcha url
	 */
	private void requestCaptchaUrl() {
		// Only one captcha address request can be in flight; a second tap while it runs is logged
		// and ignored.
		if (acquiringCaptchaUrl) {
			Logger.e(TAG, "already acquired image url...");
			return;
		}
		SafeImageUrlRequest safeImageUrlRequest = new SafeImageUrlRequest();
		RequestRunner runner = new RequestRunner(safeImageUrlRequest);
		acquiringCaptchaUrl = true;
		NotificationCenter.getInstance().register(SafeImageUrlResult.class, findPwdListener);
		if (!runner.execute()) {
			acquiringCaptchaUrl = false;
			NotificationCenter.getInstance().unregister(SafeImageUrlResult.class, findPwdListener);
		}
	}

	/**
	 * Keyboard is hidden first. After checkInput passes, a password made only of digits or only of
	 * letters is rejected. Example: "abcdefgh" and "12345678" fail, "abc12345" passes. A login is
	 * attempted only when the network is available.
	 */
	private void doLogin() {

		UiHelper.hideKeyboardIfFocused(this);
		String inputName = nameEditText.getText().toString();
		String inputPwd = pwdEditText.getText().toString();
        if(checkInput(inputName, inputPwd)) {
            if (InputValidator.isNumeric(inputPwd) || inputPwd.matches("^[a-zA-Z]*")) {
                UiHelper.showToastResource(this, R.string.bad_pass, false);
            } else if (NetworkHelper.getInstance().isNetworkAvailable()) {
                // do login
                if (loginHelper == null)
                    loginHelper = new LoginController(this, packageName);

                // The loading message is shown only if the request really started; a missing
                // verify code or a refused start leaves the screen idle.
                boolean started = submitLogin(packageName, inputName, inputPwd);
                if (started) {
                    UiHelper.showLoadingMessage(getString(R.string.loging_in), this);
                }
            } else {
                UiHelper.showToastResource(this, R.string.none_network_toast, true);
            }
        }
	}

	/**
	 * When the verify-code field is visible it must be filled. The code and captchaUrl are always
	 * passed, even when the field is hidden, in which case the code is usually empty and
	 * captchaUrl may be null.
	 */
	protected boolean submitLogin(String packageName, String name, String password) {
		String verifyCode = verifyCodeEditText.getText().toString();
		if (verifyCodeEditText.isShown() && TextUtils.isEmpty(verifyCode)) {
			UiHelper.showToastResource(this, R.string.inputcode, false);
			return false;
		}
		return loginHelper.login(packageName, name, password, verifyCode,
				captchaUrl);
	}

	/**
	 * Greys out and disables the button; afterTextChanged calls it whenever either field is empty.
	 */
	final void disableLoginButton() {
		loginButton.setBackgroundResource(R.drawable.blue_button_disabled);
		loginButton.setEnabled(false);
		loginButton.setTextColor(getResources().getColor(R.color.gray_highlight_text));
	}

	private void enableLoginButton() {
		loginButton.setBackgroundResource(R.drawable.blue_button_selector);
		loginButton.setEnabled(true);
		loginButton.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Triggers login on the keyboard's Done action or a hardware Enter key-down; returning
		// true consumes the event so the key-up is not handled again.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
						.getAction() == KeyEvent.ACTION_DOWN)) { // 设置ime动作
			doLogin();
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * Shared by both fields, so each edit rechecks name and password together instead of only the
	 * field that changed.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		boolean nonUserName = TextUtils.isEmpty(nameEditText.getText().toString());
		boolean nonPwd = TextUtils.isEmpty(pwdEditText.getText().toString());
		if (nonUserName || nonPwd) {
			disableLoginButton();
		} else {
			enableLoginButton();
		}

	}

	void startRegister() {

		Intent intent = new Intent("com.ralsadex.account.intent.register");
		// Opens registration under request code 4097; a RESULT_OK there makes onActivityResult
		// finish this screen.
		startActivityForResult(intent, 4097);
	}

	/**
	 * Copies all launch extras to the recovery screen and adds the sso and forgot flags. A typed
	 * account is passed with a type: containing "@" gives 2, phone-number form gives 3, all digits
	 * gives 1. The phone test runs before the digit test, so a value that passes both gets 3. An
	 * empty or unmatched value sends no type or account.
	 */
	void startForgotPassword() {
		Intent intent = this.getIntent();
		final Intent goIntent = new Intent("com.ralsadex.account.intent.verify");

		if (intent != null) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				goIntent.replaceExtras(bundle);
			}
			
			goIntent.putExtra("sso", fromSso);
		}

		goIntent.putExtra("forgot", true);

		String value = nameEditText.getText().toString().trim();
		int type = 0;
		if (!TextUtils.isEmpty(value)) {
			if (value.indexOf("@") >= 0) {
				type = 2;
			} else if (InputValidator.isPhoneNumber(value)) {
				type = 3;
			} else if (InputValidator.isNumeric(value)) {
				type = 1;
			}
		}

		if (type != 0) {
			goIntent.putExtra("type", type);
			goIntent.putExtra("account", value);
		}
		startActivity(goIntent);
	}

	/**
	 * Opens the web flow with WEB_ACTION 1 under request code 4098. It is aimed at the caller's
	 * package unless that caller uses the SDK web page, in which case it is aimed at the SDK
	 * package.
	 */
	void startWebRegister() {
		Intent intent = this.getIntent();
		final Intent goIntent = new Intent("com.ralsadex.account.sdk.intent.web");

		if (intent != null) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				goIntent.replaceExtras(bundle);
			}

			String name = intent.getStringExtra("PACKAGE_NAME");
			if (!AppUtils.usesSdkWebPage(this, name)) {
				goIntent.setPackage(name);
			} else {
				goIntent.setPackage("com.ralsadex.account.sdk");
			}
		}

		goIntent.putExtra("WEB_ACTION", 1);
		startActivityForResult(goIntent, 4098);
	}

	/**
	 * Same as startWebRegister except WEB_ACTION is 2 and the request code is 4099;
	 * onActivityResult handles both codes the same way.
	 */
	void startWebForgot() {
		Intent intent = this.getIntent();
		final Intent goIntent = new Intent("com.ralsadex.account.sdk.intent.web");

		if (intent != null) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				goIntent.replaceExtras(bundle);
			}

			String name = intent.getStringExtra("PACKAGE_NAME");
			if (!AppUtils.usesSdkWebPage(this, name)) {
				goIntent.setPackage(name);
			} else {
				goIntent.setPackage("com.ralsadex.account.sdk");
			}
		}

		goIntent.putExtra("WEB_ACTION", 2);
		startActivityForResult(goIntent, 4099);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A successful native registration closes this screen as well.
		if (requestCode == 4097 && resultCode == Activity.RESULT_OK) { // RequestCode.REGISTER
			finish();
		} else if ((requestCode == 4098 || requestCode == 4099) && resultCode == RESULT_OK) { // web reg or forgot
			// A successful web flow may return a USERNAME; it replaces the name and clears the
			// password, so the old password is not reused for the returned account.
			String name = data.getStringExtra("USERNAME");
			if (!TextUtils.isEmpty(name)) {
				nameEditText.setText(name);
				pwdEditText.setText("");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The selection is saved before setInputType and restored after it, so toggling visibility
		// leaves the cursor where it was.
		if (isChecked) {
			int selectionStart = pwdEditText.getSelectionStart();
			int selectionEnd = pwdEditText.getSelectionEnd();

			pwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);

			Selection.setSelection(pwdEditText.getEditableText(), selectionStart, selectionEnd);
		} else {
			int selectionStart = pwdEditText.getSelectionStart();
			int selectionEnd = pwdEditText.getSelectionEnd();

			pwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);

			Selection.setSelection(pwdEditText.getEditableText(), selectionStart, selectionEnd);
		}
	}

	/**
	 * Time of the last accepted click; it starts at 0, so the very first click always passes.
	 */
	long lastClickTime;

	@Override
	public void onClick(View v) {
		Logger.d(TAG, "onClick");
		long current = System.currentTimeMillis();
		// One shared debounce for every view. A click at 1000 ms is accepted, one at 1500 ms is
		// dropped without moving lastClickTime, and one at 2000 ms is accepted.
		if ((current - lastClickTime) < 1000) {// 防止一秒内多次点击同一view
			return;
		}
		lastClickTime = current;
		int i = v.getId();
		if (R.id.login_btn == i) {
			doLogin();
		} else if (R.id.tv_forget == i) {
			if (fromSso) {
				startWebForgot();
			} else {
				startForgotPassword();
			}
		} else if (R.id.right_tv == i) {
			if (fromSso) {
				startWebRegister();
			} else {
				startRegister();
			}
		} else if (R.id.image_next_tv == i || R.id.verify_code_iv == i) {
			// Both the image and the next link fetch a fresh captcha address; requestCaptchaUrl
			// ignores the tap while a request is pending.
			requestCaptchaUrl();
		} else if (R.id.handle_sd_bt == i) {
			// Sets the handle icon directly because open() and close() switch without animation.
			// The drawer listeners below set the same icons when the user drags the handle.
			if (!loginDrawer.isOpened()) {
				handleDrawerButton.setBackgroundResource(R.drawable.bg_sdk_down);
				loginDrawer.open();
			} else {
				handleDrawerButton.setBackgroundResource(R.drawable.bg_sdk_up);
				loginDrawer.close();
			}
		} else if (R.id.login_facebook_iv == i) {
			// Each icon maps to a fixed platform id that startThirdPartyLogin passes to
			// LoginController.
			startThirdPartyLogin(4);
		} else if (R.id.login_twitter_iv == i) {
			startThirdPartyLogin(5);
		} else if (R.id.login_google_iv == i) {
			startThirdPartyLogin(6);
		} else if (R.id.login_wechat_iv == i) {
			startThirdPartyLogin(3);
		} else if (R.id.login_weibo_iv == i) {
			startThirdPartyLogin(1);
		} else if (R.id.login_qq_iv == i) {
			startThirdPartyLogin(2);
		} else if (R.id.login_lewa_iv == i) {
			startThirdPartyLogin(7);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDrawerOpened() {
		handleDrawerButton.setBackgroundResource(R.drawable.bg_sdk_down);
	}

	@Override
	public void onDrawerClosed() {
		handleDrawerButton.setBackgroundResource(R.drawable.bg_sdk_up);
	}
	
}
