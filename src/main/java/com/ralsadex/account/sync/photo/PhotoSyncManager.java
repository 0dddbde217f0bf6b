package com.ralsadex.account.sync.photo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralsadex.account.AccountContext;
import com.ralsadex.account.activity.home.HomeActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.sync.BaseSyncManager;
import com.ralsadex.account.sync.base.SyncCallBack;
import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.account.sync.base.SyncStarter;
import com.ralsadex.account.sync.task.BaseTask;
import com.ralsadex.account.sync.event.BaseEvent;
import com.ralsadex.account.sync.event.CounterEvent;
import com.ralsadex.account.sync.event.FileEntry;
import com.ralsadex.account.sync.event.MessageEvent;
import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.account.sync.photo.data.PhotoSyncData;
import com.ralsadex.account.sync.photo.monitor.PhotoObserviceService;
import com.ralsadex.account.sync.photo.task.PhotoDeleteTask;
import com.ralsadex.account.sync.photo.task.PhotoDownloadTask;
import com.ralsadex.account.sync.photo.task.PhotoRemoveTask;
import com.ralsadex.account.sync.photo.task.PhotoScanTask;
import com.ralsadex.account.sync.photo.task.PhotoUploadTask;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Photo sync manager. It watches the DCIM paths and runs every task on its own two-thread pool.
 */
public class PhotoSyncManager extends BaseSyncManager<PhotoSyncData> {
    private ArrayList<String> monitorPaths;
    /**
     * Null until onCreate. Tasks created earlier would receive a null executor.
     */
    private ExecutorService executor2 = null;
    private Context appContext;

    public PhotoSyncManager(Context context) {
        // The application context is held so an activity passed in is not kept alive.
        this.appContext = context.getApplicationContext();
        // The DCIM paths are read once here and shared by the monitor service and the scan task.
        this.monitorPaths = DownloadUtils.getDcimPaths();
    }

    private SyncStarter listener = new PhotoSyncListener(this);

    @Override
    public SyncStarter getStarter() {
        return this.listener;
    }

    @Override
    protected void onStatusChanged() {
        super.onStatusChanged();
        // Code 8 is the value PhotoSyncListener.initialize forwards to remote callbacks.
        NotificationCenter.getInstance().post(new MessageEvent(8, "PHOTO_SYNC"));

    }

    /**
     * beginBroadcast and finishBroadcast must be paired, and a RemoteCallbackList allows only one
     * broadcast at a time. A RemoteException from one callback is ignored so the rest are still
     * called.
     */
    final void broadcastToCallbacks(RemoteCallbackList<SyncCallBack> callbackList, int eventCode) {
        if (callbackList != null) {
            // Broadcast to everyone else.
            int N;
            N = callbackList.beginBroadcast();
            Logger.info("PhotoSyncManager", "mCallbacks.beginBroadcast() :%d", N);
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onResult(eventCode, "PHOTO_SYNC");
                } catch (RemoteException e) {
                }
            }
            callbackList.finishBroadcast();
        }
    }


    /**
     * With resetPassword, registerType chooses the target: 1 opens the security-question screen, 2
     * and 3 open verification. Any other value leaves no content intent. Without it, HomeActivity
     * opens.
     */
    public void showNotification(Context pContext, String title, String body, boolean resetPassword) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(pContext);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentText(body);
        mBuilder.setContentTitle(title);
        mBuilder.setSmallIcon(R.drawable.ic_icon);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        PendingIntent resultPendingIntent = null;
        if (resetPassword) {
            switch (AccountContext.getAccountManager().getAccountInfo().registerType) {
                case 1:
                    Intent mIntent = new Intent("com.ralsadex.account.intent.register.safequestion");
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Every branch uses request code 1 with FLAG_ONE_SHOT, so each notification's
                    // intent can fire only once.
                    resultPendingIntent = PendingIntent.getActivity(pContext, 1, mIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    break;
                case 2:
                case 3:
                    Intent verifyIntent = new Intent("com.ralsadex.account.intent.verify");
                    verifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    verifyIntent.putExtra("auto", true);
                    verifyIntent.putExtra("out", HomeActivity.class);
                    verifyIntent.putExtra("notification", true);
                    resultPendingIntent = PendingIntent.getActivity(pContext, 1, verifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    break;
            }
        } else {
            Intent mIntent = new Intent();
            mIntent.setComponent(new ComponentName("com.ralsadex.account.china",
                    "com.ralsadex.account.activity.home.HomeActivity"));
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            resultPendingIntent = PendingIntent.getActivity(pContext, 1, mIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.getNotification();
        // bigContentView and priority are available from API 16; older devices show only the
        // builder layout.
        if (Build.VERSION.SDK_INT >= 16) {
            RemoteViews bigContentView = new RemoteViews(pContext.getPackageName(), R.layout.view_notification_text);
            bigContentView.setTextViewText(R.id.notification_Title, title);
            bigContentView.setTextViewText(R.id.notification_content, body);
            notification.bigContentView = bigContentView;
            notification.priority = Notification.PRIORITY_MAX;
        }

        // Replaces the flags the builder set. Auto-cancel is kept, and only-alert-once stops the
        // sound repeating when id 1 is posted again.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        NotificationManager notificationManager = (NotificationManager) pContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 1, so a new notification replaces the previous one.
        notificationManager.notify(1,
                notification);
    }


    @Override
    public void onEvent(BaseEvent event) {
        if (event instanceof CounterEvent) {
            Logger.verbose("PhotoSyncManager", "onEvent %s ", "SyncEvent");
            CounterEvent syncEvent = (CounterEvent) event;
            // Only count 1 is handled. With Wi-Fi the provider is locked and a delayed task is
            // scheduled; without it the lock is cleared and nothing is scheduled.
            if (syncEvent.count == 1) {
                if (DownloadUtils.isWifiConnected(this.appContext)) {
                    this.dataProvider.setLocked(true);
                    startDelayTask();
                } else {
                    this.dataProvider.setLocked(false);
                }
            }
        } else if (event instanceof FileEntry) {
            Logger.verbose("PhotoSyncManager", "onEvent %s ", "FileChangeEvent");
            // Every file change from the monitors schedules a delayed task, with no Wi-Fi check
            // here.
            startDelayTask();
        }
    }


    @Override
    protected SyncDataProvider<PhotoSyncData> createDataProvider() {
        return new PhotoSyncWorker();
    }

    @Override
    protected void onPrepare() {
        PhotoObserviceService.startMonitor(this.appContext, this.monitorPaths);
        Logger.verbose("PhotoSyncManager", "startMonitor %s ", "MonitorService");
    }

    @Override
    protected void onStop() {
        PhotoObserviceService.stopMonitor(this.appContext);
        Logger.verbose("PhotoSyncManager", "stopMonitor %s ", "MonitorService");
    }

    @Override
    protected BaseTask<PhotoSyncData> createScanTask() {
        // Every task factory hands its task the shared two-thread executor.
        return new PhotoScanTask(executor2, monitorPaths, dataProvider);
    }


    @Override
    protected BaseTask<PhotoSyncData> createSyncFromServerTask() {
        return new PhotoUploadTask(executor2, dataProvider);
    }

    @Override
    protected BaseTask<PhotoSyncData> createSyncToServerTask() {
        return new PhotoDeleteTask(executor2, dataProvider);
    }

    @Override
    protected BaseTask<PhotoSyncData> createRequestLockTask() {
        return new PhotoDownloadTask(executor2, dataProvider);
    }

    @Override
    protected BaseTask<PhotoSyncData> createReleaseLockTask() {
        return new PhotoRemoveTask(executor2, dataProvider);
    }

    @Override
    protected String getSyncLock() {
        return this.dataProvider.getSyncKey();
    }

    @Override
    protected void onUploadSuccess() {
        // After a successful upload, the account's stored lock row is deleted.
        this.dataProvider.reset();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor2 = Executors.newFixedThreadPool(2);
    }

    @Override
    public void onDestroy() {
        // Interrupts running tasks before the base class tears down.
        executor2.shutdownNow();
        super.onDestroy();
    }
}
