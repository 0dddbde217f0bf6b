/*
 * Holds the default pool, which is created when this class is first used.
 */
package com.ralsadex.base.utils.thread;

class ThreadPoolHolder {
    public static final ThreadPool DEFAULT_POOL = new ThreadPool();

}
