package com.ralsadex.base.sync;

/**
 * Callbacks SyncExecutor makes from the sync thread when a task starts and ends.
 */
public interface SyncListener {
    void onSyncStart(SyncTask task);

    /**
     * cause is 0 on success, -5 on cancellation, and otherwise the failing record's type.
     */
    void onSyncEnd(SyncTask task, int cause);
}
