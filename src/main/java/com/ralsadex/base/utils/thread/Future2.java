/*
 * Handle with no methods, returned by ThreadPool.submit and passed to JobListener.
 */
package com.ralsadex.base.utils.thread;

public interface Future2<T> {

}
