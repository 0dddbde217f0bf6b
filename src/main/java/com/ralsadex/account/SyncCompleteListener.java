/*
 * Forwards the sync manager's finished callback to AccountContext.onSyncDone, so the context
 * learns when the sync started after login has completed.
 */
package com.ralsadex.account;

import com.ralsadex.base.sync.SyncListener2;
import com.ralsadex.base.sync.SyncManager;

class SyncCompleteListener implements SyncListener2 {
	
	final AccountContext context;
	
	SyncCompleteListener(AccountContext context) {
		this.context = context;
	}

	@Override
	public void onSyncFinished(SyncManager manager) {
		context.onSyncDone();
	}
}
