/*
 * Sets the task's writeScheduled flag, so onFinished and cancel quit the write looper.
 */
package com.ralsadex.base.sync.calllog;

class WriteFlagRunnable implements Runnable {
    final CallRecordSyncTask owner;

    WriteFlagRunnable(CallRecordSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.writeScheduled = true;
    }
}
