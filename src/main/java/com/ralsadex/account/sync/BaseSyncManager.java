package com.ralsadex.account.sync;

import android.os.Handler;
import android.os.HandlerThread;

import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.account.sync.base.SyncEngine;
import com.ralsadex.account.sync.constant.RunningStatus;
import com.ralsadex.account.sync.data.SyncData;
import com.ralsadex.account.sync.event.BaseEvent;
import com.ralsadex.account.sync.event.CounterEvent;
import com.ralsadex.account.sync.task.BaseTask;
import com.ralsadex.account.sync.task.TaskResult;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.network.NetworkStatusListener;
import com.ralsadex.framework.notification.EventListener;
import com.ralsadex.framework.notification.NotificationCenter;

/**
 * Runs one sync type on its own thread. A round scans the local files, takes the server lock,
 * pulls the server changes, pushes the local ones and releases the lock. Rounds start a few
 * seconds after setSyncing(true) or startDelayTask, so a burst of file events gives one round.
 */
public abstract class BaseSyncManager<T extends SyncData> implements SyncEngine, EventListener<BaseEvent> {

    private static final long ROUND_DELAY = 5000L;

    protected SyncDataProvider<T> dataProvider;

    private volatile RunningStatus runningStatus = RunningStatus.IDLE;
    private volatile boolean alive;
    private volatile boolean syncing;
    private HandlerThread thread;
    private Handler handler;

    private final Runnable roundRunnable = new Runnable() {
        @Override
        public void run() {
            runRound();
        }
    };

    private final Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            runTask(createReleaseLockTask());
        }
    };

    /**
     * Tells the engine of each network change as a CounterEvent of count 1.
     */
    private final NetworkStatusListener networkListener = new NetworkStatusListener() {
        @Override
        public void onNetworkStatusChanged(NetworkHelper.NetworkStatus status) {
            CounterEvent event = new CounterEvent();
            event.count = 1;
            NotificationCenter.getInstance().post(event);
        }
    };

    public void onCreate() {
        dataProvider = createDataProvider();
        thread = new HandlerThread("sync_" + getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
        alive = true;
        NotificationCenter.getInstance().register(BaseEvent.class, this);
        NetworkHelper.getInstance().registerNetworkStatusListener(networkListener);
    }

    public void onDestroy() {
        if (!alive) {
            return;
        }
        shutdown();
        NotificationCenter.getInstance().unregister(BaseEvent.class, this);
        NetworkHelper.getInstance().unregisterNetworkStatusListener(networkListener);
        alive = false;
        thread.quit();
    }

    public boolean isAlive2() {
        return alive;
    }

    @Override
    public void setSyncing(boolean syncing) {
        if (syncing) {
            if (!alive) {
                onCreate();
            }
            this.syncing = true;
            dataProvider.setSyncEnabled(true);
            // An explicit start clears an error round recorded earlier.
            dataProvider.markStarted();
            onPrepare();
            startDelayTask();
        } else if (alive) {
            dataProvider.setSyncEnabled(false);
            shutdown();
        }
    }

    @Override
    public void shutdown() {
        if (!alive) {
            return;
        }
        syncing = false;
        handler.removeCallbacks(roundRunnable);
        onStop();
        setRunningStatus(RunningStatus.IDLE);
    }

    public void startDelayTask() {
        if (alive && syncing) {
            handler.removeCallbacks(roundRunnable);
            handler.postDelayed(roundRunnable, ROUND_DELAY);
        }
    }

    public void runReleaseLockTask() {
        if (alive) {
            handler.post(releaseRunnable);
        }
    }

    public void setRunningStatus(RunningStatus status) {
        if (runningStatus != status) {
            runningStatus = status;
            onStatusChanged();
        }
    }

    protected void onStatusChanged() {
        Logger.debug("BaseSyncManager", "running status: %s", runningStatus);
    }

    final void runRound() {
        // An error round is retried once an hour has passed since it was recorded.
        dataProvider.setState(0);
        if (!syncing || !dataProvider.canSync()) {
            return;
        }
        setRunningStatus(RunningStatus.SCANING);
        runTask(createScanTask());
        if (dataProvider.canSync() && runTask(createRequestLockTask()) && getSyncLock() != null) {
            setRunningStatus(RunningStatus.DOWNLOADING);
            runTask(createSyncFromServerTask());
            setRunningStatus(RunningStatus.UPLOADING);
            boolean uploaded = runTask(createSyncToServerTask());
            runTask(createReleaseLockTask());
            if (uploaded) {
                onUploadSuccess();
            }
        }
        setRunningStatus(RunningStatus.IDLE);
    }

    private boolean runTask(BaseTask<T> task) {
        try {
            TaskResult result = task.call();
            return result != null && result.success;
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    protected abstract SyncDataProvider<T> createDataProvider();

    protected abstract void onPrepare();

    protected abstract void onStop();

    protected abstract BaseTask<T> createScanTask();

    protected abstract BaseTask<T> createSyncFromServerTask();

    protected abstract BaseTask<T> createSyncToServerTask();

    protected abstract BaseTask<T> createRequestLockTask();

    protected abstract BaseTask<T> createReleaseLockTask();

    protected abstract String getSyncLock();

    protected abstract void onUploadSuccess();
}
