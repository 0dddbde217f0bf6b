/*
 * Shows an authorization screen where the signed-in user lets an external app, named by the APP_ID
 * and PACKAGE_NAME extras, use the account, then returns a result to the caller. initContent
 * checks the intent and the account, registers for "Logout", and then either posts a delayed
 * countdown message (when launched from SSO login) or starts a check request. Each request
 * registers a NotificationCenter listener under its own key and runs a provider through a
 * RequestRunner, keeping the provider in currentTask so it can be cancelled. dispatchAuthType
 * either authorizes directly or first launches a web bind or verification screen, whose outcome
 * returns through onActivityResult. The activity ends through finishWithError (result -2),
 * cancelAndFinish (result 16) or onTokenReceived (RESULT_OK with token extras).
 */
package com.ralsadex.account.sdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.sdk.provider.CheckSSOAuthProvider;
import com.ralsadex.account.sdk.provider.SSOAuthProvider;
import com.ralsadex.account.sdk.provider.SSOTokenProvider;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.request.ResultEvent;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.AccountSession;
import com.ralsadex.base.session.Ticket;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.common.widget.AsyncRoundedImageView;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SDKSSOAuthActivity extends TitleBaseActivity implements OnClickListener {
	
	private ImageView thirdAppIcon;
	private AsyncRoundedImageView userPicView;
	TextView authorizeTips;
	private TextView usernameView;
	Button authorizeButton;
	private TextView thirdAppName;
	private TextView switchAccountView;
	private TextView authorizeWarningTips;

	private AccountManager2 accountManager;
	
	/**
	 * What-codes posted to handler: the countdown is posted from initContent and onClick, and the
	 * start code from doAuthorize; removeMessages on both clears pending work before leaving.
	 */
	public static final int MSG_COUNTDOWN_AUTHORIZE = 2;
	public static final int MSG_START_AUTHORIZE = 1;
	Handler handler = null;
	
	/**
	 * Copied from the from_sso_login extra in initContent, and cleared on a manual click on the
	 * authorize button.
	 */
	boolean autoAuthorize = true;
	
	/**
	 * Time of the last accepted authorize click, in milliseconds; onClick uses it to ignore repeat
	 * clicks within one second.
	 */
	private long lastClickTime = 0;

	CharSequence appLabel;
	String appId;
	String packageName;
	private SessionAuthorizationType authType;
	private boolean fromSsoLogin;
	/**
	 * Read by doAuthorize to choose between posting MSG_START_AUTHORIZE and starting the authorize
	 * request right away.
	 */
	boolean authorizePending;
	
	/**
	 * Each listener is registered under its own key only while its request runs: "SDKSSOToken",
	 * "SDKSSOAuth", "SDKCheckSSOAuth"; the logout listener lives from initContent until onDestroy
	 * or a switch of account.
	 */
	private KeyedListener<NotifyResult> tokenListener = new AuthorizeResultListener(this);
	private KeyedListener<NotifyResult> authListener = new AuthTipsResultListener(this);
	private KeyedListener<NotifyResult> checkAuthListener = new AppAuthorizedListener(this);
	private KeyedListener<ResultEvent> logoutListener = new RefreshResultListener(this);
	
	/**
	 * the current running task, cancelled in {@link #unregisterListeners()}.
	 */
	private Cancellable currentTask;
	/**
	 * Replaced by every request method, so it always refers to the most recently started request.
	 */
	private RequestRunner taskRunner;
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_ssotoken;
	}

	@Override
	protected void onTitleReady() {
		setTitleResId(R.string.authorize);
		setTitleBarEnabled(true);
		setTitleIcon((Drawable) null);
	}

	@Override
	protected void initContent(Bundle extras, View rootView) {
		// On every invalid path parseIntent has already set an error result and called finish, so
		// the method only needs to stop here.
		boolean valid = parseIntent();
		if (!valid) {
			return;
		}
		
		KeyValueStore store = KeyValueStore.getInstance();
		// The store must hold an AccountManager2 under "account"; a missing entry fails with a
		// NullPointerException on the next line, and a value of another type fails at the cast.
		accountManager = (AccountManager2) store.get("account");
		if (!accountManager.isAuthorized()) {
			cancelAndFinish();
			return;
		}
		
		// Registered before the handler and views exist; it is removed again in inflateContent and
		// onDestroy.
		NotificationCenter.getInstance().register("Logout", logoutListener);
		
		handler = new CountdownHandler(this);
		
		initViews();
		
		// Launched from SSO login, the countdown message is posted after 1000 ms; otherwise the
		// server is first asked whether this app is already authorized.
		autoAuthorize = fromSsoLogin;
		if (autoAuthorize) {
			handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_AUTHORIZE, 1000);
		} else {
			checkSsoAuth();
		}
	}

	/**
	 * Returns true only when APP_ID, PACKAGE_NAME and AUTH_TYPE are all non-empty and AUTH_TYPE
	 * names a SessionAuthorizationType other than EMAIL_PHONE_ONLY_AUTH. For example
	 * "PHONE_ONLY_AUTH" is accepted, while "foo" makes valueOf throw IllegalArgumentException and
	 * ends with error code 5.
	 */
	private boolean parseIntent() {
		boolean valid = false;
		
		Intent intent = getIntent();
		if (intent == null) {
			// A null intent is a programming error, not a caller error, so it throws instead of
			// returning an error result.
			throw new IllegalStateException("never auth with no intent");
		}
		
		fromSsoLogin = intent.getBooleanExtra("from_sso_login", false);
		appId = intent.getStringExtra("APP_ID");
		packageName = intent.getStringExtra("PACKAGE_NAME");
		String type = intent.getStringExtra("AUTH_TYPE");
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(type)) {
			Logger.e("SDKSSOAuthActivity", "Invalid appId, or invalid packageName, or invalid auth type");
			// Code 32768 is used throughout for missing input or a missing session.
			finishWithError(32768,
					"Invalid appId, or invalid packageName, or invalid auth type");
			return false;
		}
		try {
			authType = SessionAuthorizationType.valueOf(type);
			if (authType.equals(SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH)) {
				finishWithError(5, "not support the auth type: EMAIL_PHONE_ONLY_AUTH");
			} else {
				valid = true;
			}
		} catch (RuntimeException e) {
			Logger.e("SDKSSOAuthActivity", "unknown auth type: %s", type);
			finishWithError(5, "unknown auth type: %s", type);
		}  catch (Exception e) {
			Logger.e("SDKSSOAuthActivity", "unknown auth type: %s", type);
			finishWithError(5, "unknown auth type: %s", type);
		}
		
		return valid;
	}

	/**
	 * An account whose accountType is non-zero is authorized directly; authType is only consulted
	 * when accountType is 0 or no account info exists.
	 */
	final void dispatchAuthType() {
		AccountManager2 manager = accountManager;
		AccountInfo info = manager.getAccountInfo();
		
		if (info != null && info.accountType != 0) {
			doAuthorize();
			return;
		}
		
		if (authType.equals(SessionAuthorizationType.AUTH)) {
			doAuthorize();
		} else if (authType.equals(SessionAuthorizationType.EMAIL_ONLY_AUTH)) {
			bindOrAuthorize(1);
		} else if (authType.equals(SessionAuthorizationType.PHONE_ONLY_AUTH)) {
			bindOrAuthorize(2);
		} else if (authType.equals(SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH)) {
			//DO NOTING
		} else if (authType.equals(SessionAuthorizationType.ACTIVATE_AUTH)) {
			authorizeOrVerify();
		}
	}

	/**
	 * @param bindType 1 for email, 2 for phone
	 */
	private void bindOrAuthorize(int bindType) {
		AccountManager2 manager = accountManager;
		AccountInfo info = manager.getAccountInfo();
		AccountSession session = manager.getSession();
		if (session == null || info == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		String username = info.getAccountKey();
		int accountType = info.accountType;
		
		Ticket mainTicket = session.findTicket(0);
		if (bindType == 1) {
			if (!TextUtils.isEmpty(info.email)) {
				if (info.verifyStatus) {
					doAuthorize();
				} else {
					startAuthActivity(mainTicket, username, accountType);
				}
			} else {
				startBindActivity(bindType, mainTicket, username, accountType);
			}
		} else if (bindType == 2) {
			if (!TextUtils.isEmpty(info.phone)) {
				if (info.verifyStatus) {
					doAuthorize();
				} else {
					startAuthActivity(mainTicket, username, accountType);
				}
			} else {
				startBindActivity(bindType, mainTicket, username, accountType);
			}
		} else {
			throw new IllegalArgumentException("invalid bind type: " + bindType);
		}
	}
	
	/**
	 * Used for ACTIVATE_AUTH: authorizes at once when the account is verified, otherwise opens web
	 * verification with the main ticket's token.
	 */
	private void authorizeOrVerify() {
		AccountManager2 manager = accountManager;
		
		AccountInfo info = manager.getAccountInfo();
		AccountSession session = manager.getSession();
		if (session == null || info == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		
		if (info.verifyStatus) {
			doAuthorize();
		} else {
			String username = info.getAccountKey();
			int accountType = info.accountType;
			startAuthActivity(session.findTicket(0), username, accountType);
		}
	}

	/**
	 * Without a network it only shows a toast, leaving the button enabled so the user can retry.
	 */
	private void doAuthorize() {
		if (!NetworkHelper.getInstance().isNetworkAvailable()) {
			UiHelper.showToastResource(this, R.string.none_network_toast, true);
			return;
		}
		
		if (authorizePending) {
			handler.sendEmptyMessage(MSG_START_AUTHORIZE);
		} else {
			// Drops any queued start message so it cannot launch a second authorize request after
			// this one.
			handler.removeMessages(MSG_START_AUTHORIZE);
			// The button is disabled only when the request actually started; a failed start leaves
			// it usable.
			if (requestAuthorize()) {
				authorizeButton.setText(R.string.authorizing);
				authorizeButton.setEnabled(false);
			}
		}
	}

	private void initViews() {
		thirdAppIcon = (ImageView) findViewById(R.id.thirdappicon);
		userPicView = (AsyncRoundedImageView) findViewById(R.id.user_pic_riv);
		authorizeTips = (TextView) findViewById(R.id.authorize_tips);
		usernameView = (TextView) findViewById(R.id.username);
		authorizeButton = (Button) findViewById(R.id.authorize);
		thirdAppName = (TextView) findViewById(R.id.thirdappname);
		switchAccountView = (TextView) findViewById(R.id.switch_account);
		// setFlags replaces all paint flags with the underline flag alone, rather than adding to
		// the existing ones.
		switchAccountView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		authorizeWarningTips = (TextView) findViewById(R.id.authorize_warning_tips);

		authorizeButton.setOnClickListener(this);
		switchAccountView.setOnClickListener(this);

		// If the package cannot be found the error is only logged, and the icon, tips and app name
		// keep their layout defaults.
		try {
			PackageManager pm = getPackageManager();
			Drawable appIconDrawable = pm.getApplicationIcon(packageName);
			thirdAppIcon.setBackgroundDrawable(appIconDrawable);

			appLabel = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).loadLabel(pm);
            authorizeTips.setText(getString(R.string.authorize_tips, appLabel));
			thirdAppName.setText(appLabel);
		} catch (NameNotFoundException e) {
			Logger.printStackTrace(e);
		}

		AccountInfo info = accountManager.getAccountInfo();
		if (info != null) {
			String headIconUrl = info.headIconUrl;
			if (!TextUtils.isEmpty(headIconUrl)) {
				userPicView.setImageUrl(headIconUrl);
			}
			// String concatenation makes a null account key display as "null" instead of throwing.
			usernameView.setText(info.getAccountKey() + "");
		}
	}

/**************************************************************************************
 ***************************************************************************************
 ********************************   Behaviors Implement     ****************************
 ***************************************************************************************
 **************************************************************************************/
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that arrive after finish or destroy are ignored.
		if (!isActivityAlive()) {
			return;
		}
		
		// 2766: web authorize (activation) request, 44525: web bind request
		if (requestCode == 2766) {
			if (resultCode == RESULT_OK) {
				onAuthorizeSuccess();
			} else if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				finishWithError(3, "never auth for activation not completed!");
			}
		} else if (requestCode == 44525) {
			if (resultCode == RESULT_OK) {
				onBindResult(data);
			} else if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				finishWithError(4, "none email or phone!");
			}
		}
	}
	
	/**
	 * Runs after web verification succeeded: the account is marked verified locally and the
	 * authorize request is started.
	 */
	private void onAuthorizeSuccess() {
		AccountManager2 manager = accountManager;
		AccountInfo info = manager.getAccountInfo();
		AccountSession session = manager.getSession();
		if (session == null || info == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		
		manager.setVerifyStatus(true);
		doAuthorize();
	}
	
	private void onBindResult(Intent data) {
		if (data == null) {
			finishWithError(32768, "bind return nothing!");
			return;
		}
		
		AccountManager2 manager = accountManager;
		AccountInfo info = manager.getAccountInfo();
		AccountSession session = manager.getSession();
		if (session == null || info == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		
		int bindType = data.getIntExtra("BIND_TYPE", 0);
		String bindInfo = data.getStringExtra("BIND_INFO");
		// A missing BIND_TYPE extra defaults to 0 and counts as no result.
		if (bindType == 0 || TextUtils.isEmpty(bindInfo)) {
			finishWithError(32768, "bind return nothing!");
			return;
		}
		
		// The bound value is written into the shared info object in place; a non-zero type other
		// than 1 or 2 changes nothing but still proceeds to authorize.
		if (bindType == 1) {
			info.email = bindInfo;
		} else if (bindType == 2) {
			info.phone = bindInfo;
		} 
		// An unverified account is marked verified through the manager; an already verified one
		// only has saveAccount called after the in-place change.
		if (!info.verifyStatus) {
			manager.setVerifyStatus(true);
		} else {
			manager.saveAccount();
		}
		doAuthorize();
	}
	
	/**
	 * errorCode 2 means the token is invalid, negative codes are network errors.
	 */
	void onRequestError(int requestType, int errorCode) {
		if (errorCode == 2) {
			UiHelper.showToastResource(this, R.string.invalid_token, false);
			cancelAndFinish();
		} else if (errorCode < 0) {
			UiHelper.showToastResource(this, R.string.common_network_error, false);
		}
	}
	
	/**
	 * Copies all of the caller's extras into the reply, then adds the token and its two dates from
	 * the notification.
	 */
	void onTokenReceived(NotifyResult result) {
		AccountManager2 manager = accountManager;
		AccountInfo info = manager.getAccountInfo();
		if (manager.getSession() == null || info == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		
		Intent intent = getIntent();
		Intent data = new Intent();
		if (intent != null) {
			data.replaceExtras(intent);
		}
		data.putExtra("com.ralsadex.TokenCachingStrategy.Token", (String) result.getExtra("com.ralsadex.TokenCachingStrategy.Token"));
		// The unboxing casts throw a NullPointerException if either date is missing from the
		// notification.
		long expirationDate = (Long) result.getExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate");
		long lastRefreshDate = (Long) result.getExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate");
		data.putExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate", expirationDate);
		data.putExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate", lastRefreshDate);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * The cause is built with String.format, so ("unknown auth type: %s", "foo") gives "unknown
	 * auth type: foo". Codes used here: 1 web screen cannot be resolved, 3 verification not
	 * completed, 4 bind not completed, 5 unknown or unsupported auth type, 32768 missing input or
	 * session.
	 */
	private void finishWithError(int errorCode, String format, Object... args) {
		String cause = String.format(format, args);
		Intent data = new Intent();
		data.putExtra("ERROR_CODE", errorCode);
		data.putExtra("ERROR_CAUSE", cause);
		setResult(-2, data);
		finish();
	}
	
	private void startAuthActivity(Ticket mainTicket, String username, int accountType) {
		Intent intent = getIntent();
		Intent p = new Intent("com.ralsadex.account.sdk.intent.web");
		// When the calling package is a system app, the web screen is looked up in
		// com.ralsadex.account.sdk; otherwise it must live in the calling package itself.
		if (AppUtils.isSystemApp(this, packageName) ) {
			p.setPackage("com.ralsadex.account.sdk");
		} else {
			p.setPackage(packageName);
		}
		// The caller's extras (APP_ID, PACKAGE_NAME and so on) are carried over, then the web
		// action, token and user fields are added on top.
		p.replaceExtras(intent);
		p.putExtra("WEB_ACTION", 3);
		p.putExtra("com.ralsadex.TokenCachingStrategy.Token", mainTicket.getTokenString());
		p.putExtra("USERNAME", username);
		p.putExtra("ACCOUNT_TYPE", accountType);
		// Checking resolveActivity first turns a missing target into error code 1 instead of an
		// ActivityNotFoundException.
		if (getPackageManager().resolveActivity(p, 0) == null) {
			finishWithError(1, "cannot resolve intent %s for web activity", "com.ralsadex.account.sdk.intent.web");
		} else {
			startActivityForResult(p, 2766);
		}
	}
	
	private void startBindActivity(int bindType, Ticket mainTicket, String username, int accountType) {
		// Needed because the ticket's token is read below.
		if (mainTicket == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		
		Intent intent = getIntent();
		Intent p = new Intent("com.ralsadex.account.sdk.intent.web");
		if (AppUtils.isSystemApp(this, packageName) ) {
			p.setPackage("com.ralsadex.account.sdk");
		} else {
			p.setPackage(packageName);
		}
		p.replaceExtras(intent);
		// Action 4 with BIND_TYPE asks the web screen to bind an email (1) or phone (2); the
		// result comes back with request code 44525.
		p.putExtra("WEB_ACTION", 4);
		p.putExtra("BIND_TYPE", bindType);
		p.putExtra("com.ralsadex.TokenCachingStrategy.Token", mainTicket.getTokenString());
		p.putExtra("USERNAME", username);
		p.putExtra("ACCOUNT_TYPE", accountType);
		if (getPackageManager().resolveActivity(p, 0) == null) {
			finishWithError(1, "cannot resolve intent %s for web activity", "com.ralsadex.account.sdk.intent.web");
		} else {
			startActivityForResult(p, 44525);
		}
	}
	
	//==========================================================================================//
	//======================================  RequestTasks =====================================//
	//==========================================================================================//
	
	final boolean requestToken() {
		boolean isStart = false;
		AccountManager2 manager = accountManager;
		if (!manager.isAuthorized()) {
			Logger.e("SDKSSOAuthActivity", "no login, ignore it");
			cancelAndFinish();
		} else {
			NotificationCenter.getInstance().register("SDKSSOToken", tokenListener);
			
			SSOTokenProvider p = new SSOTokenProvider(manager, appId, packageName);
			currentTask = p;
			taskRunner = new RequestRunner(p);
			isStart = taskRunner.start();
			if (!isStart) {
				NotificationCenter.getInstance().unregister("SDKSSOToken", tokenListener);
				UiHelper.showToastResource(this, R.string.none_network_toast, false);
			}
		}
		return isStart;
	}
	
	/**
	 * Same pattern as requestToken, with its result arriving through authListener under
	 * "SDKSSOAuth".
	 */
	private boolean requestAuthorize() {
		boolean isStart = false;
		AccountManager2 manager = accountManager;
		if (!manager.isAuthorized()) {
			Logger.e("SDKSSOAuthActivity", "no login, ignore it");
			cancelAndFinish();
		} else {
			NotificationCenter.getInstance().register("SDKSSOAuth", authListener);
			
			SSOAuthProvider p = new SSOAuthProvider(manager, appId, packageName);
			currentTask = p;
			taskRunner = new RequestRunner(p);
			isStart = taskRunner.start();
			if (!isStart) {
				NotificationCenter.getInstance().unregister("SDKSSOAuth", authListener);
				UiHelper.showToastResource(this, R.string.none_network_toast, false);
			}
		}
		
		return isStart;
	}

	/**
	 * Same pattern, asking whether the app is already authorized; the answer arrives through
	 * checkAuthListener.
	 */
	private boolean checkSsoAuth() {
		boolean isStart = false;
		AccountManager2 manager = accountManager;
		if (!manager.isAuthorized()) {
			Logger.e("SDKSSOAuthActivity", "no login, ignore it");
			cancelAndFinish();
		} else {
			NotificationCenter.getInstance().register("SDKCheckSSOAuth", checkAuthListener);
			
			CheckSSOAuthProvider p = new CheckSSOAuthProvider(manager, appId, packageName);
			currentTask = p;
			taskRunner = new RequestRunner(p);
			isStart = taskRunner.start();
			if (!isStart) {
				NotificationCenter.getInstance().unregister("SDKCheckSSOAuth", checkAuthListener);
				UiHelper.showToastResource(this, R.string.none_network_toast, false);
			}
		}

		return isStart;
	}

/**************************************   Listeners    ***********************************/
	
	private void unregisterListeners() {
		NotificationCenter.getInstance().unregister("SDKSSOToken", tokenListener);
		NotificationCenter.getInstance().unregister("SDKSSOAuth", authListener);
		NotificationCenter.getInstance().unregister("SDKCheckSSOAuth", checkAuthListener);

		Cancellable c = currentTask;
		if (c != null) {
			c.cancel();
		}
	}

	/**
	 * Handles the switch-account link: removes the logout listener first so this activity does not
	 * react to its own logout, clears queued handler messages, finishes every other activity
	 * except this class and SSOEntryActivity, logs out, and returns result 16.
	 */
	private void inflateContent() {
		NotificationCenter.getInstance().unregister("Logout", logoutListener);
		
		handler.removeMessages(MSG_START_AUTHORIZE);
		handler.removeMessages(MSG_COUNTDOWN_AUTHORIZE);
		List<Object> l = new ArrayList<Object>();
		l.add(getClass());
		l.add(SSOEntryActivity.class);
		
		finishActivitiesExcept(l);
		new AccountHelper().logout();
		cancelAndFinish();
	}
	
	/**
	 * Result code 16 with the caller's extras; skipped once the activity is finishing or
	 * destroyed, so it cannot replace a result that was already set.
	 */
	final void cancelAndFinish() {
		if (isActivityAlive()) {
			Intent intent = getIntent();
			Intent p = new Intent();
			if (intent != null) {
				p.replaceExtras(intent);
			}
			setResult(16, p);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (R.id.authorize == i) {
			autoAuthorize = false;
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// Debounce: after a click accepted at 5000 ms, one at 5800 ms is ignored (800 is not
			// above 1000), while one at 6100 ms is accepted and posts the countdown after 100 ms.
			if (currentTime - lastClickTime > 1000) {
				handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_AUTHORIZE, 100);
				lastClickTime = currentTime;
			}
		} else if (R.id.switch_account == i) {
			inflateContent();
		}
	}
	
/******************************************************************************************
 *************************************************************************************
 ***********************  Life cycles *******************************************
 ************************************************************************************
 ******************************************************************************************/

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// handler is still null when initContent returned early because of a bad intent or missing
		// login.
		if (handler != null) {
			handler.removeMessages(MSG_START_AUTHORIZE);
			handler.removeMessages(MSG_COUNTDOWN_AUTHORIZE);
		}
		NotificationCenter.getInstance().unregister("Logout", logoutListener);
		unregisterListeners();
		super.onDestroy();
	}
	
	final boolean isActivityAlive() {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older releases only isFinishing
        // is checked.
        return !isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed());
    }

}
