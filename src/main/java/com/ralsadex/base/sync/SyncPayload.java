/*
 * Per-plan state that writeTrackData stores as one byte block.
 */
package com.ralsadex.base.sync;

public interface SyncPayload {
	
	public byte[] toBytes();

}
