/*
 * Event posted on each task state change; count carries the error code.
 */
package com.ralsadex.base.sync;

import com.ralsadex.base.sync.SyncTask.SyncState;

public class SyncEvent {
	public SyncState state;
	public int count;
	public int type;
	public long time;
}
