// Stand-in for the third-party sign-in SDK wrapper (not served by any registry): a plain
// replacement so that the app's third-party login runs. See SdkLoginManager.
package com.ralsadex.account.isdk;

/**
 * The signed-in third-party user.
 */
public class UserInfo {
	public String openId;
}
