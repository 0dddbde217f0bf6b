/*
 * Runs one SyncTask on its own "sync_task" thread through SyncRunnable and reports the outcome to
 * an optional SyncListener. The volatile running and cancelling flags are shared with
 * SyncRunnable, which clears both once a run ends, and start refuses while either is set. stop
 * requests cancellation, interrupts the thread and waits briefly. onSyncOver turns the final
 * record into the owner's count and one onSyncEnd call.
 */
package com.ralsadex.base.sync;

import com.ralsadex.base.utils.LooperCenter;
import com.ralsadex.framework.log.Logger;

public class SyncExecutor {

    final SyncTask task;
    volatile boolean running;
    volatile boolean cancelling;
    Thread thread;

    SyncListener listener;

    public SyncExecutor(SyncTask task) {
        this.task = task;
        // Links the task back to this executor; onSyncOver unlinks it.
        this.task.setExecutor(this);
    }

    private void reportError(int cause) {
        this.task.owner.count = cause;
        // Read once into a local, so a concurrent setListener can't swap it between the null check
        // and the call.
        SyncListener listener = this.listener;
        if (listener != null) {
            listener.onSyncEnd(this.task, cause);
        }

    }

    void onSyncOver(SyncRecord2 record) {
        Logger.d("SyncExecutor", "onSyncOver type = %d, cause = %d", this.task.owner.type, Integer.valueOf(record == null ? -5 : record.type));
        this.task.clearExecutor();
        this.thread = null;
        // A null record or a record of type -5 counts as cancelled, type 0 as success, and any
        // other type as an error with that code; for example, type 5 sets count to 5 and calls
        // onSyncEnd(task, 5).
        if (record != null && record.type != -5) {
            if (record.type != 0) {
                this.reportError(record.type);
            } else {
                this.reportSuccess();
            }
        } else {
            this.reportCancelled();
        }

    }

    final void onStart() {
        Logger.d("SyncExecutor", "onStart type = %d", this.task.owner.type);
        SyncListener listener = this.listener;
        if (listener != null) {
            listener.onSyncStart(this.task);
        }

    }

    private void reportCancelled() {
        this.task.owner.count = -5;
        SyncListener listener = this.listener;
        if (listener != null) {
            listener.onSyncEnd(this.task, -5);
        }

    }

    private void reportSuccess() {
        // reportError(0) sets the same count again and sends onSyncEnd with cause 0.
        this.task.owner.count = 0;
        this.reportError(0);
    }

    public void start() {
        if (!this.running && !this.cancelling) {
            Logger.i("SyncExecutor", "start syncing...");
            // Set before the thread starts, so a second start call throws at once instead of
            // racing the new thread.
            this.running = true;
            this.thread = new Thread(new SyncRunnable(this));
            this.thread.setName("sync_task");
            this.thread.start();
        } else {
            throw new IllegalStateException("already syncing or cancelling....");
        }
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    public void stop() {
        if (!this.running) {
            Logger.e("SyncExecutor", "not start syncing, stop with none action");
        } else {
            Logger.i("SyncExecutor", "stop syncing....");
            // Captured first because the field is cleared afterwards. join waits at most 100 ms,
            // so stop can return while the thread is still finishing.
            Thread th = this.thread;
            this.requestCancel();
            if (th != null && th.isAlive()) {
                try {
                    th.interrupt();
                    th.join(100L);
                } catch (InterruptedException ignored) {
                }
            }

            this.thread = null;
        }
    }

    void requestCancel() {
        this.cancelling = true;
        // The task's cancel runs on the io looper, not on the caller's thread or the sync thread.
        LooperCenter.getInstance().post("io", new SyncCancelRunnable(this));
    }
}
