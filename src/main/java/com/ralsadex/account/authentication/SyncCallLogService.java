/*
 * Bound service that gives the sync framework the binder of a single CallLogSyncAdapter, built in
 * onCreate under a lock with the application context. Android calls onCreate before onBind, so the
 * adapter exists when onBind returns its binder.
 */
package com.ralsadex.account.authentication;

import android.content.Intent;
import android.os.IBinder;

import com.ralsadex.account.base.BaseService;

public class SyncCallLogService extends BaseService {
	
	private final Object lock = new Object();
	private CallLogSyncAdapter syncAdapter = null;

	@Override
	public IBinder onBind(final Intent intent) {
		IBinder ret = null;
		ret = this.syncAdapter.getSyncAdapterBinder();

		return ret;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (lock) {
			if (this.syncAdapter == null) {
				this.syncAdapter = new CallLogSyncAdapter(getApplicationContext(), true);
			}
		}
	}
}
