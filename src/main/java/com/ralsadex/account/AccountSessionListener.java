/*
 * Reacts to login-state callbacks from the unified account library. The pre-logout callback resets
 * sync, clears the account held in AccountContext and unregisters the context's registerListener
 * from "RegisterFlowOver". The post-login callback stores the account, records the last username,
 * loads sync and then either starts it or registers that same listener. So the register done at
 * login is undone at logout, and both callbacks act on the one shared context.
 */
package com.ralsadex.account;

import com.ralsadex.base.session.AccountCallback;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.sync.SyncManager;
import com.ralsadex.base.utils.AppUtils;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.util.PreferenceStore;

/**
 * 用于监听统一账号库中的登录状态变化
 */
class AccountSessionListener implements AccountCallback {

	final AccountContext context;

	AccountSessionListener(AccountContext context) {
		this.context = context;
	}

	/**
	 * 登出前的回调
	 */
	@Override
	public void onAccountResult(AccountManager2 session, AccountInfo account) {
		Logger.debug("AccountContext", "onPreLogout");
		SyncManager.getInstance().reset();
		context.clearAccount(account);
		NotificationCenter.getInstance().unregister("RegisterFlowOver", context.registerListener);
	}

	/**
	 * 登录成功后的回调
	 */
	@Override
	public void onAccountResultWithCode(AccountManager2 session, AccountInfo account, int errorCode) {
		Logger.debug("AccountContext", "onPostLoginSuccess");
		// Login handling runs only in the main process; in any other process the callback only
		// logs an error.
		if (!AppUtils.isOtherProcess(context.getContext())) {
			context.setAccountInfo(account);
			// Only an account of type 0 keeps its key as the last username. Any other type stores
			// an empty string, so a name from an earlier login does not linger.
			if (account.accountType == 0) {
				PreferenceStore.putString(context.getContext(), "last_login_username", account.getAccountKey());
			} else {
				PreferenceStore.putString(context.getContext(), "last_login_username", "");
			}
			SyncManager manager = SyncManager.getInstance();
			manager.load();
			// The listener forwards sync completion to context.onSyncDone, and it is attached
			// before any start call below.
			manager.setListener(new SyncCompleteListener(context));
			// An errorCode of 1 defers sync: instead of starting it now, the context's
			// registerListener is registered for the "RegisterFlowOver" notification.
			if (errorCode != 1) {
				manager.startDefault();
			} else {
				NotificationCenter.getInstance().register("RegisterFlowOver", context.registerListener);
			}
		} else {
			Logger.error("AccountContext", "onPostLoginSuccess is in child process");
		}
	}
}
