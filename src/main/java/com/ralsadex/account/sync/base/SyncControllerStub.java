package com.ralsadex.account.sync.base;

import android.os.Binder;

/**
 * Binder returned by SyncManagerServier: turns a sync type on or off and keeps the callbacks of
 * its clients.
 */
public abstract class SyncControllerStub extends Binder {

    public abstract void startSync(String type);

    public abstract void stopSync(String type);

    public abstract void registerCallback(String type, SyncCallBack callback);

    public abstract void unregisterCallback(String type, SyncCallBack callback);
}
