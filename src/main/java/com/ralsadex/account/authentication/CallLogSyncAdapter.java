/*
 * Runs call log syncing for the Android sync framework by handing task number 2 to SyncManager and
 * holding the sync thread until that task leaves its active states. onPerformSync registers a
 * CallLogSyncStateListener, marks the sync in AccountContext and enqueues the task. The listener
 * feeds SyncEvent states into onSyncStateChanged, which sets waitingForSync, the flag the polling
 * loop watches. onSyncCanceled passes the same task number to updateTasks.
 */
package com.ralsadex.account.authentication;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.ralsadex.account.AccountContext;
import com.ralsadex.base.session.AccountInfo;
import com.ralsadex.base.session.AccountManager2;
import com.ralsadex.base.session.SyncSetting;
import com.ralsadex.base.sync.SyncEvent;
import com.ralsadex.base.sync.SyncManager;
import com.ralsadex.base.sync.SyncTask.SyncState;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;

public class CallLogSyncAdapter extends AbstractThreadedSyncAdapter {

	private SyncSetting syncSetting;
	private final Context context;
	private AccountInfo accountInfo;
	private AccountManager2 sessionManager;
	private SyncManager syncTaskManager;
	/**
	 * Written both by onPerformSync and through the listener; true ends the wait loop.
	 */
	private boolean waitingForSync = true;

	private EventListener<SyncEvent> stateListener = new CallLogSyncStateListener(this);

	public CallLogSyncAdapter(final Context context, final boolean autoInitialize) {
		super(context, autoInitialize);
		this.context = context;
		this.sessionManager = AccountContext.getAccountManager();
		// Account info and sync settings are read once here; syncSetting stays null without an
		// account manager or account info, and onSyncCanceled then skips updateTasks.
		if (this.sessionManager != null) {
			this.accountInfo = this.sessionManager.getAccountInfo();
			if (this.accountInfo != null) {
				this.syncSetting = this.accountInfo.syncSetting;
			}
		}
		this.syncTaskManager = SyncManager.getInstance();
	}

	final void onSyncStateChanged(final SyncState state, final int count) {
		// Only the ready and syncing states keep the wait going; any other state ends it. The
		// count is not used here.
		if (!state.equals(SyncState.ready) && !state.equals(SyncState.syncing)) {
			this.waitingForSync = true;
		} else {
			this.waitingForSync = false;
		}
	}

	@Override
	public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider, final SyncResult syncResult) {
		if (AccountContext.syncEnabled) {
			if ((this.syncTaskManager != null) && (this.sessionManager != null) && this.sessionManager.isAuthorized()) {
				// Registered before the task is enqueued, so events raised once task 2 is queued
				// reach the adapter.
				NotificationCenter.getInstance().addListener(SyncEvent.class, this.stateListener);
				((AccountContext) AccountContext.getInstance()).setSyncing(2, true);
				// A result of -6 skips the wait entirely; any other result starts it.
				if (this.syncTaskManager.enqueueTask(2) == -6) {
					this.waitingForSync = true;
				} else {
					this.waitingForSync = false;
				}

				// Block until the task ends, the user logs out or call log syncing is turned off
				while (!this.waitingForSync && this.sessionManager.isAuthorized() && this.sessionManager.getAccountInfo().syncSetting.enableCallRecordsSyncing) {
					try {
						// Each pass sleeps 2 seconds, so a state change or logout is seen within
						// about that delay; an interrupt is only logged and the loop goes on.
						Thread.sleep(2000L);
					} catch (final InterruptedException e) {
						Logger.printException(e);
					}
				}

				// Runs after the loop on each normal path through this block, so the listener does
				// not stay registered after the call returns.
				NotificationCenter.getInstance().removeListener(SyncEvent.class, this.stateListener);
			}
		}
	}

	@Override
	public void onSyncCanceled() {
		if ((this.syncSetting != null) && (this.syncTaskManager != null)) {
			// Passes task number 2 to updateTasks before the superclass cancels the sync thread.
			this.syncTaskManager.updateTasks(new Integer[] { 2 });
		}
		super.onSyncCanceled();
	}
}
