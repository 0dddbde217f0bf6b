package com.ralsadex.account.sync.monitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralsadex.account.sync.file.DownloadUtils;
import com.ralsadex.base.utils.thread.ThreadPool;
import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FileObserviceService extends Service {
    /**
     * Watched path to its wrapper. Use this map's own lock, since LoadMonitorsTask fills it from a
     * pool thread.
     */
    protected final HashMap<String, FileMonitorWrapper> monitorMap;

    EntityManager<FileMonitorWrapper> entityManager;

    public FileObserviceService() {
        monitorMap = new HashMap<String, FileMonitorWrapper>();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any start command arrives; handleIntent and the pool tasks all use it.
        entityManager = DownloadUtils.getEntityManagerFactory().getEntityManager(FileMonitorWrapper.class, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (monitorMap) {
            for (String path : monitorMap.keySet()) {
                FileMonitorWrapper monitor = monitorMap.get(path);
                if (monitor != null) {
                    monitor.stopWatching();
                }
            }
            monitorMap.clear();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system redelivers a sticky restart with a null intent. The monitors saved earlier
        // are then reloaded in the background instead of being rebuilt from extras.
        if (intent == null) {
            this.loadSavedMonitors();
        } else {
            Logger.verbose("FileMonitor", "ONSTARTSERVIER MONITOR: %s", intent.getAction());
            this.handleIntent(intent);
        }
        // Asks the system to recreate the service after it is killed, which leads to the
        // null-intent path above.
        return START_STICKY;
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.ralsadex.sync.MONITOR_ACTION".equals(action)) {
            List<String> paths = intent.getStringArrayListExtra("MONITOR_PATH");
            // -1 marks a missing extra; any negative value falls back to the default.
            int mask = intent.getIntExtra("MONITOR_MASK", -1);
            if (mask < 0) {
                // default mask when the caller gives none
                mask = 4040;
            }
            // This branch expects a MONITOR_PATH list. Each root is expanded into its directories,
            // and each directory gets its own monitor, because a FileObserver does not watch
            // subdirectories.
            for (int i = 0; i < paths.size(); i++) {
                List<String> allPaths = DownloadUtils.listDirectoryPaths(new File(paths.get(i)));
                for (int j = 0; j < allPaths.size(); j++) {
                    addMonitor(allPaths.get(j), mask);
                }
            }

            // Called once after all paths are added, not once per path.
            onStartMonitoring();
        } else if ("com.ralsadex.sync.UN_MONITOR_ACTION".equals(action)) {
            this.stopAllMonitors();
        }
    }

    private void addMonitor(String path, int mask) {
        // A path already in the map keeps its first mask. Only new wrappers are saved to the
        // database, on a pool thread.
        FileMonitorWrapper monitor = monitorMap.get(path);
        if (monitor == null) {
            monitor = new FileMonitorWrapper(path, mask);
            ThreadPool.runOnPool(new SaveMonitorTask(this, monitor));
        }
        Log.d("FileMonitor", "START MONITOR:" + path);
        monitor.startWatching();
        synchronized (monitorMap) {
            monitorMap.put(path, monitor);
        }
    }

    /**
     * Stops and forgets every monitor, then deletes the saved rows so a later sticky restart loads
     * nothing. Finally the service stops itself.
     */
    private void stopAllMonitors() {
        synchronized (monitorMap) {
            for (String path : monitorMap.keySet()) {
                FileMonitorWrapper monitor = monitorMap.get(path);
                if (monitor != null) {
                    monitor.stopWatching();
                }
            }
            monitorMap.clear();
        }
        onStopMonitoring();
        entityManager.deleteAll();
        this.stopSelf();
    }

    private void loadSavedMonitors() {
        ThreadPool.runOnPool(new LoadMonitorsTask(this));
    }

    /**
     * Hook for subclasses, run after a monitor request has been handled.
     */
    protected void onStartMonitoring() {

    }

    /**
     * Hook for subclasses, run after all monitors are stopped and before the saved rows are
     * deleted.
     */
    protected void onStopMonitoring() {

    }


}
