/*
 * Unit of work run on a pool thread that returns its result.
 */
package com.ralsadex.base.utils.thread;

public interface Job<T> {
    public T execute(JobContext jc);
}
