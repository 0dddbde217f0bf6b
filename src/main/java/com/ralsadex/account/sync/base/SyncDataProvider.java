package com.ralsadex.account.sync.base;

import com.ralsadex.account.sync.data.SyncData;

import java.util.List;

/**
 * Store and switches of one sync type, shared by its manager and tasks.
 */
public interface SyncDataProvider<T extends SyncData> {

    /**
     * Records an error round (non-zero) that blocks syncing, or 0 to allow it again.
     */
    void setState(int round);

    void save(T item);

    T findById2(String id);

    void saveAll(List<T> items);

    void setSyncEnabled(boolean enable);

    void setLocked(boolean locked);

    boolean isSyncEnabled();

    long getCreateTime();

    List<T> getUnsynced();

    List<T> getSynced();

    List<T> getFailed();

    boolean canSync();

    void markStarted();

    int getSuccessCount();

    int getPendingCount();

    long getLastSyncTime();

    void saveSyncLock(String lock);

    String getSyncKey();

    void reset();
}
