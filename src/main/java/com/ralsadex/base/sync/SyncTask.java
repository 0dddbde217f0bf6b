/*
 * Abstract unit of sync work for one SyncPlan, run by SyncExecutor. canSync gates the run,
 * syncOnce is called repeatedly while hasMore holds, onFinished receives the result, and cancel is
 * invoked on the io looper.
 */
package com.ralsadex.base.sync;

public abstract class SyncTask implements Comparable {

    public final SyncPlan owner;
    private int  priority;
    protected SyncState state;
    /**
     * Set by the SyncExecutor constructor and cleared when its run ends.
     */
    private SyncExecutor executor;

    public SyncTask(SyncPlan owner) {
        this.owner = owner;
        this.state = SyncState.idle;
    }

    public abstract boolean hasMore();

    public abstract boolean canSync();

    public abstract SyncRecord2 syncOnce();

    public abstract void onFinished(boolean success);

    public int compareTo(Object another) {
        SyncTask task = (SyncTask)another;
        return this.compareTask(task);
    }

    // lower priority value first; on equal priority, the more recently synced plan first
    public int compareTask(SyncTask task) {
        // For example, at equal priority with this plan synced at 100 and the other at 200, signum
        // gives 1 and this task sorts after the other.
        return this.priority == task.priority?(int)Math.signum(task.owner.lastSyncTime - this.owner.lastSyncTime):this.priority - task.priority;
    }

    public abstract void cancel();

    void clearExecutor() {
        this.executor = null;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    protected void setState(SyncState state) {
        this.state = state;
    }

    public SyncExecutor getExecutor() {
        return this.executor;
    }

    void setExecutor(SyncExecutor executor) {
        this.executor = executor;
    }

    public SyncState getState() {
        return this.state;
    }

    public enum SyncState {
        idle,
        ready,
        syncing,
        stopped,
        completed
    }
}
