/*
 * Forwards SyncEvents to CallLogSyncAdapter.onSyncStateChanged, with state and count, only when
 * the event type is 2, the task number that adapter enqueues; events of other types are ignored.
 */
package com.ralsadex.account.authentication;

import com.ralsadex.base.sync.SyncEvent;
import com.ralsadex.base.sync.SyncTask.SyncState;
import com.ralsadex.framework.notification.EventListener;

class CallLogSyncStateListener implements EventListener<SyncEvent> {

	final CallLogSyncAdapter adapter;

	CallLogSyncStateListener(final CallLogSyncAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onEvent(final SyncEvent event) {
		final SyncState state = event.state;
		if (event.type == 2) {
			this.adapter.onSyncStateChanged(state, event.count);
		}
	}
}
