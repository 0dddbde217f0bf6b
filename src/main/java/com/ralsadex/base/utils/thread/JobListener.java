/*
 * JobTask.run calls these on the worker thread, before and after the job.
 */
package com.ralsadex.base.utils.thread;

public interface JobListener<T> {

    void onStart(Future2<T> future);

    void onComplete(Future2<T> future);
}
