/*
 * Passes SyncEvents whose type is 3, the task number ContactSyncAdapter enqueues, on to that
 * adapter's onSyncStateChanged with state and count; all other event types are dropped.
 */
package com.ralsadex.account.authentication;

import com.ralsadex.base.sync.SyncEvent;
import com.ralsadex.base.sync.SyncTask.SyncState;
import com.ralsadex.framework.notification.EventListener;

class ContactSyncStateListener implements EventListener<SyncEvent> {

	final ContactSyncAdapter adapter;

	ContactSyncStateListener(final ContactSyncAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onEvent(final SyncEvent event) {
		final SyncState state = event.state;
		if (event.type == 3) {
			this.adapter.onSyncStateChanged(state, event.count);
		}
	}
}
