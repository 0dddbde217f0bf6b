package com.ralsadex.base.session;

/**
 * Implemented by callers waiting for account info. The second form also carries an error code.
 */
public interface AccountCallback {
	/**
	 * 调用方需要实现此方法，当获取account info后通知caller
	 */
	void onAccountResult(AccountManager2 manager, AccountInfo info);

	/**
	 * 调用方需要实现此方法，当获取account info后通知caller
	 * @param errorCode 错误码
	 */
	void onAccountResultWithCode(AccountManager2 manager, AccountInfo info, int errorCode);
}
