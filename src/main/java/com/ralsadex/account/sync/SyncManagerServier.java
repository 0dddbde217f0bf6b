/*
 * Android service that owns sync engines keyed by type name and exposes them to clients through a
 * SyncControllerImpl binder. On creation it reads every stored SyncTypeData row, marks the
 * matching engine as syncing and subscribes to MessageEvent. Each event whose message names a live
 * engine is passed to that engine's starter, together with the callback list under the same key.
 * On destruction it tears the engines down, unsubscribes and ends its own process.
 */
package com.ralsadex.account.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.ralsadex.account.sync.base.SyncCallBack;
import com.ralsadex.account.sync.base.SyncControllerStub;
import com.ralsadex.account.sync.base.SyncEngine;
import com.ralsadex.account.sync.base.SyncStarter;
import com.ralsadex.account.sync.event.MessageEvent;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.PhotoSyncManager;
import com.ralsadex.account.sync.photo.data.SyncTypeData;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.HashMap;
import java.util.List;

public class SyncManagerServier extends Service implements EventListener<MessageEvent> {

    /**
     * Holds remote callbacks per sync type, keyed the same way as syncTasks. onEvent passes the
     * list for event.message, which is null when no list was stored under that key.
     */
    HashMap<String, RemoteCallbackList<SyncCallBack>> remoteCallbacks = new HashMap<String, RemoteCallbackList<SyncCallBack>>();

    private HashMap<String, SyncEngine> syncTasks = new HashMap<String, SyncEngine>();

    private SyncControllerStub binder = new SyncControllerImpl(this);

    public SyncManagerServier() {
    }

    /**
     * Creates engines lazily and only for PHOTO_SYNC; any other type not already in the map yields
     * null. It is synchronized so two callers cannot create two engines for one type.
     */
    synchronized SyncEngine getTask(String type) {
        SyncEngine engine = syncTasks.get(type);
        if (engine == null) {
            if ("PHOTO_SYNC".equals(type)) {
                engine = new PhotoSyncManager(this);
                syncTasks.put(type, engine);
            }
        }
        return engine;
    }

    /**
     * Shuts the engine down but leaves it in syncTasks, so getTask later returns the same
     * instance.
     */
    final synchronized void refreshTask(String type) {
        SyncEngine engine = syncTasks.get(type);
        if (engine != null) {
            engine.shutdown();
        }
    }

    public EntityManager<SyncTypeData> getSyncTypeManager() {
        EntityManager<SyncTypeData> manager = DownloadUtils.getEntityManagerFactory()
                .getEntityManager(SyncTypeData.class, "SyncTypeData");
        return manager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        List<SyncTypeData> syncTypeLists = getSyncTypeManager().findAll();
        if (syncTypeLists != null && !syncTypeLists.isEmpty()) {
            for (SyncTypeData item : syncTypeLists) {
                if (item != null) {
                    getTask(item.type).setSyncing(true);
                }
            }
        }
        NotificationCenter.getInstance().register(MessageEvent.class, this);
        Logger.debug("SyncManagerServier", "onCreate done!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("SyncManagerServier", "onDestroy");
        List<SyncTypeData> syncTypeLists = getSyncTypeManager().findAll();
        if (syncTypeLists != null && !syncTypeLists.isEmpty()) {
            for (SyncTypeData item : syncTypeLists) {
                if (item != null) {
                    getTask(item.type).onDestroy();
                }
            }
        }
        NotificationCenter.getInstance().unregister(MessageEvent.class, this);
        // Killing the process ends everything after this call, so the teardown and unregister
        // above must come first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onEvent(MessageEvent event) {
        // Only engines already created through getTask receive events; an unknown message is
        // ignored.
        SyncEngine engine = syncTasks.get(event.message);
        if (engine != null) {
            SyncStarter service = engine.getStarter();
            if (service != null) {
                service.initialize(SyncManagerServier.this, event, remoteCallbacks.get(event.message));
            }
        }
    }
}
