/*
 * Mirrors SyncPlan's fields, adding an enabled flag and a SyncPlan reference.
 */
package com.ralsadex.base.sync;

public class SyncRecord2 {
	public int type;
	public long startTime;
	public long endTime;
	public long lastSyncTime;
	public int count;
	public Object data;
	public boolean enabled;
	public SyncPlan plan;
}
