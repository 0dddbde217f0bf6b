package com.ralsadex.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.account.base.ActivityTracker;
import com.ralsadex.base.session.AccountHelper;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.sync.SyncManager;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.KeyValueStore;
import com.ralsadex.base.utils.LooperCenter;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.KeyedListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The application: at start it installs the KeyValueStore with the directories ("dir") and the
 * account session ("account"), selects the server domain, and starts the "io" looper the session
 * reports on.
 */
public class AccountContext extends Application {
	/**
	 * Read by the sync adapters, which do nothing until the process has started up.
	 */
	public static boolean syncEnabled;

	/**
	 * Type of the device account the signed-in user appears as (the authenticator's accountType).
	 */
	static final String ACCOUNT_TYPE = "com.ralsadex.account";

	private static AccountContext instance;

	private Store store;
	private AppDirectoryConfig dirConfig;

	/**
	 * Starts the default sync once registration has finished its later steps.
	 */
	final KeyedListener<Object> registerListener = new KeyedListener<Object>() {
		@Override
		public void onNotify(String key, Object data) {
			NotificationCenter.getInstance().unregister("RegisterFlowOver", this);
			SyncManager.getInstance().startDefault();
		}
	};

	/**
	 * The map behind KeyValueStore.getInstance().
	 */
	static class Store extends KeyValueStore {
		private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

		Store(Context context) {
			super(context);
			KeyValueStore.instance = this;
		}

		@Override
		public Object get(String key) {
			return values.get(key);
		}

		@Override
		public void put(String key, Object value) {
			values.put(key, value);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ActivityTracker.install(this);
		store = new Store(this);
		dirConfig = new AppDirectoryConfig(this, "UserCenter");
		store.put("dir", dirConfig);
		UrlConfig.initDomain(this);
		NetworkHelper.getInstance().init(this);
		// The session posts its restore result to "io", so the looper must be prepared first.
		final CountDownLatch prepared = new CountDownLatch(1);
		if (LooperCenter.getInstance().createLooper("io", new Runnable() {
			@Override
			public void run() {
				prepared.countDown();
			}
		})) {
			try {
				prepared.await();
			} catch (InterruptedException e) {
				Logger.printStackTrace("AccountContext", e);
			}
		}
		AccountManager2.getInstance(store, new AccountSessionListener(this));
		syncEnabled = true;
	}

	public static AccountContext getInstance() {
		return instance;
	}

	public static AccountManager2 getAccountManager() {
		KeyValueStore store = KeyValueStore.getInstance();
		return store == null ? null : (AccountManager2) store.get("account");
	}

	public static AccountManager2 getAccountService() {
		return getAccountManager();
	}

	public static AccountManager2 getAccountSession() {
		return getAccountManager();
	}

	public static AccountManager2 getSessionManager() {
		return getAccountManager();
	}

	public static String getDirPath(DirType type) {
		return instance.getDirPath(type.getIndex());
	}

	public String getDirPath(int index) {
		return dirConfig.getPath(index);
	}

	public Context getContext() {
		return getApplicationContext();
	}

	/**
	 * @param type 1 SMS, 2 call records, 3 contacts
	 */
	public void setSyncEnabled(int type, boolean enabled) {
		AccountManager2 manager = getAccountManager();
		AccountInfo info = manager.getAccountInfo();
		if (info == null) {
			return;
		}
		if (type == 1) {
			info.syncSetting.enableSMSSyncing = enabled;
		} else if (type == 2) {
			info.syncSetting.enableCallRecordsSyncing = enabled;
		} else if (type == 3) {
			info.syncSetting.enableContactsSyncing = enabled;
		}
		manager.saveAccount();
	}

	/**
	 * A system sync of the type has started, so that type is syncing from now on.
	 */
	public void setSyncing(int type, boolean syncing) {
		setSyncEnabled(type, syncing);
	}

	public void refreshSession() {
		new AccountHelper().refreshToken();
	}

	/**
	 * Called as each sync round begins, before its plans are checked: saves the signed-in account,
	 * whose last sync times SyncManager.completeTask records per type when a sync succeeds.
	 */
	public void onSyncDone() {
		getAccountManager().saveAccount();
	}

	/**
	 * The signed-in account also appears among the device's accounts, named by its account key.
	 */
	public void setAccountInfo(AccountInfo info) {
		if (TextUtils.isEmpty(info.getAccountKey())) {
			return;
		}
		Account account = new Account(info.getAccountKey(), ACCOUNT_TYPE);
		AccountManager.get(this).addAccountExplicitly(account, null, null);
	}

	public void clearAccount(AccountInfo info) {
		if (info != null && !TextUtils.isEmpty(info.getAccountKey())) {
			AccountManager.get(this).removeAccountExplicitly(new Account(info.getAccountKey(), ACCOUNT_TYPE));
		}
	}
}
