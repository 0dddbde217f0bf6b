package com.ralsadex.account.sync.task;

import com.ralsadex.account.sync.data.SyncData;
import com.ralsadex.account.sync.base.SyncDataProvider;

/**
 * Runs a wrapped task only when the provider allows syncing.
 *
 * @param <T>  {@link SyncData} The data result.
 */
public class ConditionalTask<T extends SyncData> extends BaseTask {

    /**
     * The provider deciding whether the task may run.
     */
    protected SyncDataProvider<T> manager2;

    /**
     * The actual task to run.
     */
    public BaseTask<T> task;

    /**
     * The provider is stored twice: as manager in BaseTask and as manager2 here. Only manager2 is
     * consulted.
     */
    public ConditionalTask(BaseTask<T> task,         SyncDataProvider<T> manager) {
        super( manager);
        this.task = task;
        this.manager2 = manager;
    }

    /**
     * Runs the task if the manager allows so.
     *
     * @return the task's result, or a failed result if the task was not run or threw
     */
    public final TaskResult runIfEnabled() {
        // Stays a failed result when the provider is null, refuses syncing, the task is null, or
        // the task throws.
        TaskResult result = new TaskResult(false);
        if (manager2 != null && manager2.canSync()) {
            try {
                if (task != null) {
                    result = task.call();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public Object call() {
        return runIfEnabled();
    }
}
