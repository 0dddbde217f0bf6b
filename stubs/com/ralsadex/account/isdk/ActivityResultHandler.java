// Stand-in for the third-party sign-in SDK wrapper (not served by any registry): a plain
// replacement so that the app's third-party login runs. See SdkLoginManager.
package com.ralsadex.account.isdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Starts a third-party login for the caller.
 */
public interface ActivityResultHandler {
	boolean handleResult(Activity caller, Bundle userProfile, int requestCode, int accountType);
}
