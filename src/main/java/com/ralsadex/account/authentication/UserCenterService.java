/*
 * Gives AccountManager its authenticator: onBind returns the UserAccountAuthenticator binder only
 * for ACTION_AUTHENTICATOR_INTENT and null for any other action. The authenticator is created
 * lazily on first use and reused afterwards.
 */
package com.ralsadex.account.authentication;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UserCenterService extends Service {

	private UserAccountAuthenticator authenticator;

	private UserAccountAuthenticator getAuthenticator() {
		if (this.authenticator == null) {
			this.authenticator = new UserAccountAuthenticator(this);
		}
		return this.authenticator;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		IBinder ret = null;
		if (intent.getAction().equals(AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
			ret = getAuthenticator().getIBinder();
		}

		return ret;
	}

}
