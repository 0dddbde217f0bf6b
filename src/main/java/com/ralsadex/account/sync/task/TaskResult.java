package com.ralsadex.account.sync.task;

/**
 * Wrapper class of task result.
 * 
 */
public class TaskResult {

    /**
     * Callers start from false and set true only when the work completed.
     */
    public boolean success;

    public TaskResult(boolean outcome) {
        success = outcome;
    }
}
