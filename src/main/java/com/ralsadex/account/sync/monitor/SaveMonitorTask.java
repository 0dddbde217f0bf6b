package com.ralsadex.account.sync.monitor;

/**
 * Runs on a pool thread. The row id is the wrapper's filePath.
 */
class SaveMonitorTask implements Runnable {
    final FileObserviceService service;
    private final FileMonitorWrapper monitor;

    SaveMonitorTask(FileObserviceService service, FileMonitorWrapper monitor) {
        this.service = service;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        this.service.entityManager.saveOrUpdate(this.monitor);
    }
}
