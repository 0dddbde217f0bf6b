// Stand-in for the third-party sign-in SDK wrapper (not served by any registry). The real SDKs
// hand over to the provider's app; this plain replacement signs in locally instead: the user's
// openId is a random id kept per device and account type, and each login gets a fresh access
// token. The server side (account/thirdParty/userinfo) keys the user on type and openId.
package com.ralsadex.account.isdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class SdkLoginManager {
	/** The account types served through the SDK; 3 is WeChat, which has no web login. */
	private static final int[] SDK_TYPES = { 3 };

	/**
	 * Throws UnsupportedOperationException for a type the SDK does not serve.
	 */
	public static void checkAccountType(int accountType) {
		for (int type : SDK_TYPES) {
			if (type == accountType) {
				return;
			}
		}
		throw new UnsupportedOperationException("not support the account type: " + accountType);
	}

	/**
	 * Returns the id of the started login; the result arrives on the main thread through the
	 * callback.
	 */
	public String startLogin(final Activity activity, final Bundle userProfile, int requestCode,
			final int accountType, final LoginCallback callback) {
		checkAccountType(accountType);
		final String loginId = UUID.randomUUID().toString();
		callback.onAuthStart(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = activity.getSharedPreferences("isdk", 0);
				String key = "openId" + accountType;
				String openId = prefs.getString(key, null);
				if (openId == null) {
					openId = UUID.randomUUID().toString().replace("-", "");
					prefs.edit().putString(key, openId).apply();
				}
				UserInfo user = new UserInfo();
				user.openId = openId;
				callback.onLoginProgress();
				callback.onLoginSuccess(accountType, userProfile, user, loginId);
			}
		});
		return loginId;
	}
}
