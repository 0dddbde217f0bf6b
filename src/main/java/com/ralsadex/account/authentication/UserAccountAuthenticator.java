/*
 * Account authenticator for this app's account type. Adding an account returns an intent for
 * WizardEntryActivity that carries the framework's response and a flag saying whether the request
 * came from setup. Approving an account's removal also logs the current user out when the removed
 * account is theirs. The credential, token, feature and property calls only log and return null.
 */
package com.ralsadex.account.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.authentication.setupwizard.WizardEntryActivity;
import com.ralsadex.account.base.BaseActivity;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.framework.log.Logger;

public class UserAccountAuthenticator extends AbstractAccountAuthenticator {

	private Context context;

	public UserAccountAuthenticator(final Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Logs out only when a user is authorized and their account key equals the removed account's
	 * name; otherwise the session is left alone. BaseActivity.prepareLogout runs before
	 * AccountHelper.logout.
	 */
	void logoutIfAccountMatches(final Account account) {
		final AccountManager2 accountManager = AccountContext.getAccountManager();
		if (accountManager != null) {
			if (accountManager.isAuthorized()) {
				final AccountInfo accountInfo = accountManager.getAccountInfo();
				if ((accountInfo != null) && accountInfo.getAccountKey().equals(account.name)) {
					final AccountHelper helper = new AccountHelper();
					BaseActivity.prepareLogout();
					helper.logout();
				}
			}
		}
	}

	/**
	 * True only when options hold a "from" string equal to "setup"; null options or a missing or
	 * empty value give false and are logged at debug level.
	 */
	boolean isSetupRequest(final Bundle options) {
		boolean ret = false;
		if (options == null) {
			Logger.debug("UserCenterAuthenticator", "options is null");
		} else {
			String from = options.getString("from");
			if (TextUtils.isEmpty(from)) {
				Logger.debug("UserCenterAuthenticator", "from in options is null");
			} else {
				ret = from.equals("setup");
			}
		}
		return ret;
	}

	@Override
	public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle options) {
		Logger.info("UserCenterAuthenticator", "accountType is  %s authTokenType is %s", accountType, authTokenType);
		boolean isSetupRequest = false;

		isSetupRequest = isSetupRequest(options);

		Bundle ret = new Bundle();
		// WizardEntryActivity gets the AccountAuthenticatorResponse, which it can use to report
		// the outcome, plus the isSetUp flag worked out above.
		Intent intent = new Intent(this.context, WizardEntryActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("isSetUp", isSetupRequest);
		// A bundle holding KEY_INTENT makes AccountManager start that activity instead of treating
		// an account as added.
		ret.putParcelable(AccountManager.KEY_INTENT, intent);

		return ret;
	}

	@Override
	public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
		Logger.verbose("UserCenterAuthenticator", ".confirmCredentials");
		// Returns null without calling the response, as the other stubs below do; only the log
		// line records the call.
		return null;
	}

	@Override
	public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
		Logger.verbose("UserCenterAuthenticator", ".editProperties");
		return null;
	}

	@Override
	public Bundle getAccountRemovalAllowed(final AccountAuthenticatorResponse response, final Account account) throws NetworkErrorException {
		Logger.verbose("UserCenterAuthenticator", "getAccountRemovalAllowed");
		// The superclass decides whether removal is allowed. The local logout check runs
		// afterwards whatever that decision is, and the superclass bundle is returned unchanged.
		Bundle ret = super.getAccountRemovalAllowed(response, account);

		logoutIfAccountMatches(account);

		return ret;
	}

	@Override
	public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
		Logger.verbose("UserCenterAuthenticator", ".getAuthToken");
		return null;
	}

	@Override
	public String getAuthTokenLabel(final String authTokenType) {
		Logger.verbose("UserCenterAuthenticator", ".getAuthTokenLabel");
		return null;
	}

	@Override
	public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account, final String[] features) {
		Logger.verbose("UserCenterAuthenticator", ".hasFeatures");
		return null;
	}

	@Override
	public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
		Logger.verbose("UserCenterAuthenticator", ".updateCredentials");
		return null;
	}

}
