/*
 * Applies one downloaded batch to the local database through the task's applyChanges, running on
 * the write looper or inline. It then copies the response's server times to the owner unless the
 * task was cancelled or a write failed. Last, it lowers the pending-write count so syncOnce can
 * stop waiting.
 */
package com.ralsadex.base.sync.contact;

import com.ralsadex.base.sync.SyncRecord2;
import com.ralsadex.framework.util.ParamRunnable;

import java.util.List;

class ContactSyncCallback extends ParamRunnable<SyncRecord2> {

    final ContactSyncTask task;

    ContactSyncCallback(ContactSyncTask task, SyncRecord2 result) {
        super(result);
        this.task = task;
    }

    @Override
    protected void onRun(SyncRecord2 ret) {
        if (task.cancelled) {
            return;
        }

        task.applyChanges((List<ContactData>) ret.data);

        if (!task.cancelled && !task.writeFailed) {
            if (ret.startTime > 0) {
                task.owner.startTime = ret.startTime;
            }

            if (ret.endTime > 0) {
                task.owner.endTime = ret.endTime;
            }
        }

        // Decrements and notifies under the same lock syncOnce waits on, so its wait loop wakes
        // and rechecks the count.
        synchronized (task.lock) {
            task.pendingWrites.decrementAndGet();
            task.lock.notify();
        }
    }

}
