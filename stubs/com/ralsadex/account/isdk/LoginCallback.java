// Stand-in for the third-party sign-in SDK wrapper (not served by any registry): a plain
// replacement so that the app's third-party login runs. See SdkLoginManager.
package com.ralsadex.account.isdk;

import android.app.Activity;
import android.os.Bundle;

public interface LoginCallback {
	void onAuthStart(Activity activity);

	void onLoginProgress();

	void onLoginFailed(int accountType, Bundle extraData, int error, String msg);

	void onLoginSuccess(int accountType, Bundle configuration, UserInfo userInfo, String token);
}
