/*
 * Relays SyncEvents of type 1, the task number SmsSyncAdapter enqueues, to that adapter's
 * onSyncStateChanged with state and count; events of any other type are ignored.
 */
package com.ralsadex.account.authentication;

import com.ralsadex.base.sync.SyncEvent;
import com.ralsadex.base.sync.SyncTask.SyncState;
import com.ralsadex.framework.notification.EventListener;

class SmsSyncStateListener implements EventListener<SyncEvent> {

	final SmsSyncAdapter adapter;

	SmsSyncStateListener(final SmsSyncAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onEvent(final SyncEvent event) {
		final SyncState state = event.state;
		if (event.type == 1) {
			this.adapter.onSyncStateChanged(state, event.count);
		}
	}
}
