/*
 * Body of the sync thread. When not cancelling and the task can sync, it signals start, then calls
 * syncOnce until a record fails, the task has no more, or cancellation is requested, and finally
 * calls onFinished with the result. In every case it passes the last record to onSyncOver and
 * clears the executor's flags.
 */
package com.ralsadex.base.sync;

import com.ralsadex.base.session.UnAuthorizedException;
import com.ralsadex.framework.log.Logger;

class SyncRunnable implements Runnable {

    final SyncExecutor executor;

    SyncRunnable(SyncExecutor executor) {
        this.executor = executor;
    }

    public void run() {
        this.executor.running = true;
        SyncTask task = this.executor.task;
        SyncRecord2 record = null;
        long start = System.currentTimeMillis();
        Logger.i("SyncExecutor", "Sync thread(ID=%d) started!", Long.valueOf(Thread.currentThread().getId()));
        if (!this.executor.cancelling && task.canSync()) {
            boolean success = false;
            this.executor.onStart();

            while (!this.executor.cancelling) {
                try {
                    record = task.syncOnce();
                } catch (UnAuthorizedException e) {
                    record = new SyncRecord2();
                    record.plan = this.executor.task.owner;
                    record.type = 5;
                }
                // A null record neither succeeds nor fails; the loop just calls syncOnce again.
                if (record == null) {
                    continue;
                }
                if (record.type != 0) {
                    success = false;
                    break;
                }
                if (!task.hasMore()) {
                    success = true;
                    break;
                }
                success = true;
            }

            task.onFinished(success);
        }

        // A run skipped at the start leaves record null, which is reported as cancelled. A
        // cancellation after a good record is reported as success, since the last record has type
        // 0.
        this.executor.onSyncOver(record);
        long end = System.currentTimeMillis();
        Logger.i("SyncExecutor", "Sync thread(ID%d) over, elapsed: %d ms", Long.valueOf(Thread.currentThread().getId()), Long.valueOf(end - start));
        // The flags are cleared last, so start keeps throwing until the outcome has been reported.
        this.executor.cancelling = false;
        this.executor.running = false;
    }
}
