package com.ralsadex.account.sync.task;

import com.ralsadex.account.sync.data.SyncData;
import com.ralsadex.account.sync.base.SyncDataProvider;

import java.util.concurrent.CountDownLatch;

/**
 * Decorator for tasks that countdown at the end regardless of success or not.
 *
 * @param <T> {@link SyncData} The data result.
 */
class LatchedTask<T extends SyncData> extends BaseTask {

    private BaseTask<T> task;

    private CountDownLatch latch;

    public LatchedTask(BaseTask task, CountDownLatch latch, SyncDataProvider<T> manager) {
        super(manager);
        this.task = task;
        this.latch = latch;
    }

    /**
     * Counting down in finally lets the latch reach zero even when the task throws. A thrown
     * Throwable yields a failed result.
     */
    public TaskResult execute() {
        TaskResult result = new TaskResult(false);
        try {
            result = task.call();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            latch.countDown();
        }
        return result;
    }

    @Override
    public Object call() {
        return execute();

    }
}
