/*
 * Per-type sync record; writeTrackData stores every field except syncCount.
 */
package com.ralsadex.base.sync;

public class SyncPlan {
	public int type;
	public long startTime;
	public long endTime;
	public long lastSyncTime;
	public int count;
	public SyncPayload data;
	
	public transient int syncCount;
}
