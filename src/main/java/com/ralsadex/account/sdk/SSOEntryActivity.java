/*
 * Entry screen for single sign-on requests from another app. It validates APP_ID, PACKAGE_NAME and
 * AUTH_TYPE from the launching intent, then sends the user through LoginActivity if no one is
 * signed in. dispatchAuthType then picks the flow: the no-UI types fetch a token directly,
 * possibly after a binding or activation web page, and the other types open SDKSSOAuthActivity.
 * Each child screen reports back through onActivityResult under its own request code. Every path
 * ends in finish, with RESULT_OK plus token or user extras, -2 plus ERROR_CODE and ERROR_CAUSE, or
 * RESULT_CANCELED.
 */
package com.ralsadex.account.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.login.LoginActivity;
import com.ralsadex.account.base.BaseActivity;
import com.ralsadex.account.sdk.provider.AuthSSOTokenProvider;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.base.request.RequestRunner;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.AccountSession;
import com.ralsadex.base.session.Ticket;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

public class SSOEntryActivity extends BaseActivity {
	
	private static final String TAG = "SSOEntryActivity";
	String appId;
	String packageName;
	/**
	 * Taken from the login screen's result and passed on to SDKSSOAuthActivity as from_sso_login.
	 */
	boolean fromSsoLogin = false;
	private SessionAuthorizationType authType;
	private AccountManager2 sessionManager;
	/**
	 * The in-flight token request; it is cancelled before a new one starts and in onDestroy.
	 */
	private Cancellable pendingTask;

	/**
	 * A single instance, so the same object that was added under "SDKSSOToken" can be removed
	 * later.
	 */
	private KeyedListener<NotifyResult> tokenListener = new SsoResultListener(this);
	
	private void startAuthorization() {
		dispatchAuthType();
	}
	
	// bindType: 1 = email, 2 = phone
	private void checkBindStatus(int bindType) {
		// With a contact of the given kind missing, the binding page opens. With it present and
		// verified, the token is requested directly. With it present but unverified, the
		// activation page opens. For example, bindType 2 with an empty phone calls startBindWeb
		// with BIND_TYPE 2. Any bindType other than 1 or 2 throws.
		AccountManager2 sessionManager = this.sessionManager;
		AccountInfo user = sessionManager.getAccountInfo();
		AccountSession session = sessionManager.getSession();
		if (session == null || user == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		String userName = user.getAccountKey();
		int accountType = user.accountType;
		Ticket ticket = session.findTicket(0);
		switch (bindType) {
		case 1:
			if (TextUtils.isEmpty(user.email)) {
				startBindWeb(bindType, ticket, userName, accountType);
			} else if (user.verifyStatus) {
				requestSsoToken();
			} else {
				startWebAuth(ticket, userName, accountType);
			}
			break;
		case 2:
			if (TextUtils.isEmpty(user.phone)) {
				startBindWeb(bindType, ticket, userName, accountType);
			} else if (user.verifyStatus) {
				requestSsoToken();
			} else {
				startWebAuth(ticket, userName, accountType);
			}
			break;
		default:
			throw new IllegalArgumentException("invalid bind type: " + bindType);
		}
	}
	
	/**
	 * Opens the web page with WEB_ACTION 4, and its result arrives under 44525. The page goes to
	 * the calling app's package, or to the SDK package when AppUtils reports the caller as a
	 * system app. A null ticket or an unresolvable intent ends the request instead.
	 */
	private void startBindWeb(int bindType, Ticket ticket, String userName, int accountType) {
		if (ticket == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		Intent serviceIntent = getIntent();
		Intent intent = new Intent("com.ralsadex.account.sdk.intent.web");
		if (!AppUtils.isSystemApp(this, packageName)) {
			intent.setPackage(packageName);
		} else {
			intent.setPackage("com.ralsadex.account.sdk");
		}
		// The caller's extras are copied first, so the keys put below override any of the same
		// name.
		intent.replaceExtras(serviceIntent);
		intent.putExtra("WEB_ACTION", 4);
		intent.putExtra("BIND_TYPE", bindType);
		intent.putExtra("com.ralsadex.TokenCachingStrategy.Token", ticket.getTokenString());
		intent.putExtra("USERNAME", userName);
		intent.putExtra("ACCOUNT_TYPE", accountType);
		if (getPackageManager().resolveActivity(intent, 0) == null) {
			finishWithError(1,
					"cannot resolve intent %s for web activity", "com.ralsadex.account.sdk.intent.web");
			return;
		}
		startActivityForResult(intent, 44525);
	}
	
	/**
	 * cause is a String.format pattern filled from args, so a literal % in it must be written as
	 * %%. The result code is -2.
	 */
	void finishWithError(int errorCode, String cause, Object... args) {
		cause = String.format(cause, args);
		Intent intent = new Intent();
		intent.putExtra("ERROR_CODE", errorCode);
		intent.putExtra("ERROR_CAUSE", cause);
		setResult(-2, intent);
		finish();
	}
	
	/**
	 * A null intent or a missing APP_ID, PACKAGE_NAME or AUTH_TYPE ends with 32768. A name that is
	 * not a SessionAuthorizationType constant ends with 5. EMAIL_PHONE_ONLY_AUTH and ACTIVATE_AUTH
	 * are refused with 5, and any other type goes on to routing.
	 */
	private void readIntentExtras(Intent intent) {
		if (intent == null) {
			finishWithError(32768, "illegal access activity!");
			return;
		}
		appId = intent.getStringExtra("APP_ID");
		packageName = intent.getStringExtra("PACKAGE_NAME");
		String authTypeStr = intent.getStringExtra("AUTH_TYPE");
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(packageName)
				|| TextUtils.isEmpty(authTypeStr)) {
			Logger.e(TAG, "Invalid appId, or invalid packageName, or invalid auth type");
			finishWithError(32768, "Invalid appId, or invalid packageName, or invalid auth type");
			return;
		}
		try {
			this.authType = SessionAuthorizationType.valueOf(authTypeStr);
		} catch(Exception e) {
			Logger.e(TAG, "unknown auth type: %s", authTypeStr);
			finishWithError(5, "unknown auth type: %s", authTypeStr);
			return;
		}
		if (!authType.equals(SessionAuthorizationType.EMAIL_PHONE_ONLY_AUTH) && !authType.equals(SessionAuthorizationType.ACTIVATE_AUTH)) {
			routeByLoginState(intent);
		} else {
			finishWithError(5, "not support the auth type: %s", authType);
		}
	}

	/**
	 * Returns the caller's extras plus the token, its expiration and last-refresh times, IsSSO and
	 * the user as JSON. Both date extras are unboxed from Long, so the result must carry them.
	 */
	void finishWithToken(NotifyResult result) {
		AccountManager2 sessionManager = this.sessionManager;
		AccountInfo user = sessionManager.getAccountInfo();
		AccountSession session = sessionManager.getSession();
		if (session==null || user==null) {
			finishWithError(32768, "login failed!");
			return;
		}
		
		Intent intent = getIntent();
		Intent newIntent = new Intent();
		if (intent != null) {
			newIntent.replaceExtras(intent);
		}
		String tokenString = (String) result.getExtra("com.ralsadex.TokenCachingStrategy.Token");
		newIntent.putExtra("com.ralsadex.TokenCachingStrategy.Token", tokenString);
		long expirationDate = (Long) result.getExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate");
		long lastRefreshDate = (Long) result.getExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate");
		newIntent.putExtra("com.ralsadex.TokenCachingStrategy.ExpirationDate", expirationDate);
		newIntent.putExtra("com.ralsadex.TokenCachingStrategy.LastRefreshDate", lastRefreshDate);
		User userAccount = new User(user.getAccountKey(), user.accountType, user.email, user.phone, user.verifyStatus, user.headIconUrl);
		newIntent.putExtra("com.ralsadex.TokenCachingStrategy.IsSSO", true);
		newIntent.putExtra("com.ralsadex.TokenCachingStrategy.UserAccount",
				userAccount.toString());
		setResult(RESULT_OK, newIntent);
		finish();
	}

	/**
	 * Same as startBindWeb but with WEB_ACTION 3 and no BIND_TYPE; the activation page's result
	 * arrives under 2766.
	 */
	private void startWebAuth(Ticket ticket, String userName, int accountType) {
		if (ticket == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		Intent serviceIntent = getIntent();
		Intent intent = new Intent("com.ralsadex.account.sdk.intent.web");
		if (!AppUtils.isSystemApp(this, packageName)) {
			intent.setPackage(packageName);
		} else {
			intent.setPackage("com.ralsadex.account.sdk");
		}
		intent.replaceExtras(serviceIntent);
		intent.putExtra("WEB_ACTION", 3);
		intent.putExtra("com.ralsadex.TokenCachingStrategy.Token", ticket.getTokenString());
		intent.putExtra("USERNAME", userName);
		intent.putExtra("ACCOUNT_TYPE", accountType);
		if (getPackageManager().resolveActivity(intent, 0) == null) {
			finishWithError(1,
					"cannot resolve intent %s for web activity", "com.ralsadex.account.sdk.intent.web");
			return;
		}
		startActivityForResult(intent, 2766);
	}
	
	
	

	/**
	 * The no-UI types go straight to the token, the email or phone binding check, or the
	 * activation check. Every other type opens SDKSSOAuthActivity with the caller's extras and
	 * fromSsoLogin, and its result arrives under 65261.
	 */
	private void dispatchAuthType() {
		if (SessionAuthorizationType.NO_UI_AUTH.equals(authType)) {
			requestSsoToken();
		} else if(SessionAuthorizationType.NO_UI_EMAIL_ONLY_AUTH.equals(authType)) {
			checkBindStatus(1);
		} else if(SessionAuthorizationType.NO_UI_PHONE_ONLY_AUTH.equals(authType)) {
			checkBindStatus(2);
		} else if(SessionAuthorizationType.NO_UI_ACTIVATE_AUTH.equals(authType)) {
			handleActivateAuth();
		} else {
			Intent intent = new Intent(this, SDKSSOAuthActivity.class);
			Intent serviceIntent = getIntent();
			if (serviceIntent != null) {
				intent.replaceExtras(serviceIntent);
			}
			intent.putExtra("from_sso_login", fromSsoLogin);
			startActivityForResult(intent, 65261);
		}
	}

	/**
	 * An already signed-in user skips the login screen; onLoginResult(null) leaves fromSsoLogin
	 * false.
	 */
	private void routeByLoginState(Intent intent) {
		if (sessionManager.isAuthorized()) {
			onLoginResult(null);
		} else {
			startLoginActivity(intent);
		}
	}

	/**
	 * Cancelling the previous task first keeps only one request pending. The listener is added
	 * before execute and removed again if execute reports that the request did not start, which
	 * ends with 32768. The loading indicator is shown only for a started request, and
	 * SsoResultListener dismisses it.
	 */
	private void requestSsoToken() {
		if (pendingTask != null) {
			pendingTask.cancel();
		}
		int requestCode = -1;
		AuthSSOTokenProvider request = new AuthSSOTokenProvider(sessionManager, appId, packageName, requestCode);
		this.pendingTask = request;
		RequestRunner runner = new RequestRunner(request);
		NotificationCenter nc = NotificationCenter.getInstance();
		nc.addListener("SDKSSOToken", tokenListener);
		boolean fired = runner.execute();
		if (!fired) {
			nc.removeListener("SDKSSOToken", tokenListener);
			finishWithError(32768, "some network error happened!");
		} else {
		    UiHelper.showDefaultLoading(this);
		}
	}

	/**
	 * Also used to sign in again after the authorization screen returns 16, passing that screen's
	 * extras; its result arrives under 43981.
	 */
	private void startLoginActivity(Intent serviceIntent) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.replaceExtras(serviceIntent.getExtras());
		intent.putExtra("AUTH_TYPE", authType.toString());
		intent.putExtra("com.ralsadex.TokenCachingStrategy.IsSSO", true);
		startActivityForResult(intent, 43981);
	}

	/**
	 * A verified account gets its token at once; otherwise the activation page opens with the
	 * session's ticket 0.
	 */
	private void handleActivateAuth() {
		AccountManager2 sessionManager = this.sessionManager;
		AccountInfo user = sessionManager.getAccountInfo();
		AccountSession session = sessionManager.getSession();
		if (session == null || user == null) {
			finishWithError(32768,
					"login failed!");
			return;
		}
		if (user.verifyStatus) {
			requestSsoToken();
		} else {
			String userName = user.getAccountKey();
			Ticket ticket = session.findTicket(0);
			int accountType = user.accountType;
			startWebAuth(ticket, userName, accountType);
		}
	}
	
	private void onLoginResult(Intent result) {
		if (result != null) {
			this.fromSsoLogin = result.getBooleanExtra("from_sso_login", false);
		}
		startAuthorization();
	}

	/**
	 * The account is marked verified before the token is requested, following a successful
	 * activation page.
	 */
	private void onActivationDone() {
		AccountManager2 sessionManager = this.sessionManager;
		AccountInfo user = sessionManager.getAccountInfo();
		AccountSession session = sessionManager.getSession();
		if (session == null || user == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		sessionManager.setVerifyStatus(true);
		requestSsoToken();
	}
	
	/**
	 * Passes the child screen's extras through with -2; with no data it reports a generic 32768
	 * error.
	 */
	private void finishWithResultIntent(Intent result) {
		Intent intent = new Intent();
		if (result != null) {
			intent.replaceExtras(result);
		} else {
			intent.putExtra("ERROR_CODE", 32768);
			intent.putExtra("ERROR_CAUSE","unkown error for auth!");
		}
		setResult(-2, intent);
		finish();
	}
	
	/**
	 * Unlike finishWithToken, it adds no token fields of its own. The reply carries whatever
	 * extras the authorization screen returned, plus IsSSO and the user JSON.
	 */
	private void finishWithAccount(Intent result) {
		AccountManager2 sessionManager = this.sessionManager;
		AccountInfo user = sessionManager.getAccountInfo();
		AccountSession session = sessionManager.getSession();
		if (session==null || user==null) {
			finishWithError(32768, "login failed!");
			return;
		}
		User userAccount = new User(user.getAccountKey(), user.accountType, user.email, user.phone, user.verifyStatus, user.headIconUrl);
		
		Intent intent = new Intent();
		if (result != null) {
			intent.replaceExtras(result);
		}
		intent.putExtra("com.ralsadex.TokenCachingStrategy.IsSSO", true);
		intent.putExtra("com.ralsadex.TokenCachingStrategy.UserAccount",
				userAccount.toString());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	final boolean isActivityAlive() {
		// isDestroyed exists only from API 17, so older versions check isFinishing alone.
		return (!isFinishing()) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed());
	}
	
	/**
	 * Needs a non-zero BIND_TYPE and a non-empty BIND_INFO. Type 1 stores the value as the email
	 * and 2 as the phone, and any other non-zero type changes neither. An unverified account is
	 * then marked verified, while a verified one is saved, and a token is requested in both cases.
	 */
	private void onBindResult(Intent data) {
		if (data == null) {
			finishWithError(32768, "bind return nothing!");
			return;
		}
		AccountManager2 am = this.sessionManager;
		AccountInfo user = am.getAccountInfo();
		AccountSession session = am.getSession();
		if(session == null || user == null) {
			finishWithError(32768, "login failed!");
			return;
		}
		int bindType = data.getIntExtra("BIND_TYPE", 0);
		String bindInfo = data.getStringExtra("BIND_INFO");
		if (bindType == 0 || TextUtils.isEmpty(bindInfo)) {
			finishWithError(32768, "bind return nothing!");
			return;
		}
		if (bindType == 1) {
			user.email = bindInfo;
		} else if (bindType == 2) {
			user.phone = bindInfo;
		}
		if (!user.verifyStatus) {
			am.setVerifyStatus(true);
		} else {
			am.saveAccount();
		}
		requestSsoToken();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 43981) {
			// login screen
			if (resultCode == Activity.RESULT_OK) {
				onLoginResult(data);
			} else {
				// Any non-OK result from the login screen, including a back press, is reported as
				// -5.
				finishWithError(-5, "user cancelled it!");
			}
			
		} else if (requestCode == 65261) {
			// authorization screen
			if (resultCode == Activity.RESULT_OK) {
				finishWithAccount(data);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finishWithError(-5,	"user cancelled it!");
			} else if (resultCode == 16) {
				// sign in again
				startLoginActivity(data);
			} else {
				finishWithResultIntent(data);
			}

		} else if (requestCode == 2766) {
			// activation web page
			if (resultCode == Activity.RESULT_OK) {
				onActivationDone();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// A cancelled web page ends with RESULT_CANCELED and no error extras, unlike other
				// non-OK results.
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				finishWithError(3, "never auth for activation not completed!");
			}

		} else if (requestCode == 44525) {
			// email / phone binding web page
			if (resultCode == Activity.RESULT_OK) {
				onBindResult(data);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				finishWithError(4, "none email or phone!");
			}

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an account manager nothing can work, so the request ends at once.
		AccountManager2 sessionManager = AccountContext.getAccountManager();
		if (sessionManager == null) {
			finishWithError(32768, "account context not inited!");
			return;
		}
		this.sessionManager = sessionManager;
		// On recreation, validation and routing are skipped and only the three fields are restored
		// from the launching intent.
		if (savedInstanceState == null) {
			readIntentExtras(getIntent());
		} else {
			Intent intent = getIntent();
			appId = intent.getStringExtra("APP_ID");
			packageName = intent.getStringExtra("PACKAGE_NAME");
			authType = SessionAuthorizationType.valueOf(intent.getStringExtra("AUTH_TYPE"));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops the listener and cancels any pending request so no result reaches a destroyed
		// screen.
		NotificationCenter.getInstance().removeListener("SDKSSOToken", tokenListener);
		if (pendingTask != null) {
			pendingTask.cancel();
		}
		super.onDestroy();
	}
}
