package com.ralsadex.account.sync.task;

import com.ralsadex.account.sync.data.SyncData;
import com.ralsadex.account.sync.base.SyncDataProvider;
import com.ralsadex.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A GroupTask manages an set of sub-tasks. It uses a {@link CountDownLatch} to
 * wait for the completion of all sub-tasks. They are submitted to an
 * {@link ExecutorService} and execute concurrently.
 *
 * @param <T> {@link SyncData} The data to sync.
 * @see ConditionalTask
 */
public abstract class GroupTask<T extends SyncData> extends BaseTask {

    /**
     * The CountDownLatch used for waiting for tasks to complete.
     */
    private CountDownLatch latch;

    /**
     * Total number of tasks to run.
     */
    private int taskCount = 0;

    /**
     * Holds one future per submitted sub-task, in submission order. collectResult reads them in
     * that order.
     */
    private List<Future<TaskResult>> futures = new ArrayList<Future<TaskResult>>();

    private ExecutorService executor;

    public GroupTask(ExecutorService executor, SyncDataProvider<T> manager) {
        super(manager);
        this.executor = executor;
    }

    /**
     * Starts the tasks. All tasks are submitted to the executor
     * immediately without waiting for completion.
     * @param tasks The tasks to run
     * @return Whether tasks could be started.
     */
    protected boolean startTasks(List<BaseTask<T>> tasks){
        List<BaseTask<T>> list;
        // A latch that has not yet reached zero means an earlier batch is still running. Once it
        // has finished, the latch and futures are cleared so a new batch can start.
        if (latch != null && latch.getCount() > 0) {
            Logger.log("BaseFatherTask", "Already running task");
            return false;
        }
        latch = null;
        futures.clear();

        // A null or empty list succeeds without creating a latch. waitForTasks then returns at
        // once, and collectResult reports success.
        if (tasks == null || tasks.isEmpty()) {
            return true;
        } else {
            // Copying the list keeps the latch count equal to the tasks submitted, even if the
            // caller later changes its list.
            list = new ArrayList<BaseTask<T>>(tasks);
        }

        // Construct the latch. The GroupTask waits for the latch.
        latch = new CountDownLatch(list.size());
        taskCount = list.size();
        try {
            for (BaseTask<T> task : list) {
                // Wrap the task so that it counts down the latch and only runs while syncing is allowed
                LatchedTask<T> latchedTask = new LatchedTask<T>(new ConditionalTask<T>(task, manager), latch, manager);
                Future<TaskResult> future = executor.submit(latchedTask);
                futures.add(future);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Waits for all tasks to complete. The GroupTask is blocked until every
     * task has counted down the latch or an {@link InterruptedException} happens.
     */
    protected void waitForTasks(){
        if (latch != null) {
            try {
                // On interrupt the wait ends early and the interrupt is only printed, so sub-tasks
                // may still be running afterwards.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns failure at the first failed sub-task, in submission order. It returns success when
     * every sub-task succeeded or none were started.
     */
    protected TaskResult collectResult() {
        TaskResult result = null;
        for(Future<TaskResult> future : futures){
            // Starts as a failure, so a get() that throws counts as a failed sub-task.
            result = new TaskResult(false);
            try {
                result = future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if(!result.success)
                return new TaskResult(false);
        }
        return new TaskResult(true);
    }
}
