/*
 * Carries one server result to writeRecords, then advances the plan's cursors only when the task
 * has neither been cancelled nor had a write fail. It then decrements pendingWrites under the
 * task's lock and notifies it, which wakes the last syncOnce round waiting for all writes. It runs
 * on the "writeCallRecords" looper, or directly when posting fails.
 */
package com.ralsadex.base.sync.calllog;

import com.ralsadex.base.sync.SyncRecord2;
import com.ralsadex.framework.util.ValueTask;

import java.util.List;

class WriteCallback extends ValueTask<SyncRecord2> {

    final CallRecordSyncTask owner;

    WriteCallback(CallRecordSyncTask owner, SyncRecord2 result) {
        super(result);
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onResult(SyncRecord2 result) {
        owner.writeRecords((List<CallRecord>) result.data);
        // Cursors advance only if the task was not cancelled and its writes succeeded.
        if (!owner.cancelled && !owner.writeFailed) {
            if (result.startTime > 0) {
                owner.owner.startTime = result.startTime;
            }

            if (result.endTime > 0) {
                owner.owner.endTime = result.endTime;
            }
        }

        synchronized (owner.lock) {
            // Decrementing and notifying under lock makes sure a waiting syncOnce sees the new
            // count.
            owner.pendingWrites.decrementAndGet();
            owner.lock.notify();
        }
    }

}
