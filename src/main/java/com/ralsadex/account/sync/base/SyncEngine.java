package com.ralsadex.account.sync.base;

/**
 * One sync type run by SyncManagerServier.
 */
public interface SyncEngine {

    SyncStarter getStarter();

    void setSyncing(boolean syncing);

    void onDestroy();

    void shutdown();
}
