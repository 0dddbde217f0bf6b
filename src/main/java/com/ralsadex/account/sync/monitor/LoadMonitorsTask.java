package com.ralsadex.account.sync.monitor;

import java.util.List;

/**
 * Runs on a pool thread after a sticky restart. A null result loads nothing.
 */
class LoadMonitorsTask implements Runnable {
    final FileObserviceService service;

    LoadMonitorsTask(final FileObserviceService service) {
        this.service = service;
    }

    @Override
    public void run() {
        List<FileMonitorWrapper> watchers = this.service.entityManager.findAll();
        if (watchers != null) {
            // Each observer is started and registered while holding the map lock, so onDestroy
            // cannot clear the map halfway through.
            synchronized (this.service.monitorMap) {
                for (int i = 0; i < watchers.size(); i++) {
                    FileMonitorWrapper watcher = watchers.get(i);
                    watcher.startWatching();
                    this.service.monitorMap.put(watcher.filePath, watcher);
                }
            }
        }
    }
}
