/*
 * Calls cancel on the executor's task; requestCancel posts it to the "io" looper.
 */
package com.ralsadex.base.sync;

class SyncCancelRunnable implements Runnable {

    final SyncExecutor executor;

    SyncCancelRunnable(SyncExecutor executor) {
        this.executor = executor;
    }

    public void run() {
        this.executor.task.cancel();
    }
}
