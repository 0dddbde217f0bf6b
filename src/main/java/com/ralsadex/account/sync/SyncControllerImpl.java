package com.ralsadex.account.sync;

import android.os.RemoteCallbackList;

import com.ralsadex.account.sync.base.SyncCallBack;
import com.ralsadex.account.sync.base.SyncControllerStub;
import com.ralsadex.account.sync.base.SyncEngine;
import com.ralsadex.account.sync.photo.data.SyncTypeData;

/**
 * Binder of SyncManagerServier. A started type is saved in SyncTypeData, so the service starts it
 * again when it is created anew.
 */
class SyncControllerImpl extends SyncControllerStub {
    final SyncManagerServier service;

    SyncControllerImpl(SyncManagerServier service) {
        this.service = service;
    }

    @Override
    public void startSync(String type) {
        SyncEngine engine = service.getTask(type);
        if (engine != null) {
            SyncTypeData data = new SyncTypeData();
            data.type = type;
            service.getSyncTypeManager().saveOrUpdate(data);
            engine.setSyncing(true);
        }
    }

    @Override
    public void stopSync(String type) {
        service.getSyncTypeManager().deleteById(type);
        service.refreshTask(type);
    }

    @Override
    public void registerCallback(String type, SyncCallBack callback) {
        synchronized (service.remoteCallbacks) {
            RemoteCallbackList<SyncCallBack> list = service.remoteCallbacks.get(type);
            if (list == null) {
                list = new RemoteCallbackList<SyncCallBack>();
                service.remoteCallbacks.put(type, list);
            }
            list.register(callback);
        }
    }

    @Override
    public void unregisterCallback(String type, SyncCallBack callback) {
        synchronized (service.remoteCallbacks) {
            RemoteCallbackList<SyncCallBack> list = service.remoteCallbacks.get(type);
            if (list != null) {
                list.unregister(callback);
            }
        }
    }
}
