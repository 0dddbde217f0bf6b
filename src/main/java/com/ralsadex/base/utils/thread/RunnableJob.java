/*
 * Adapts a Runnable to a Job. execute runs it on the calling thread and always returns null.
 */
package com.ralsadex.base.utils.thread;

class RunnableJob implements Job<Object> {

    private final Runnable runnable;

    RunnableJob(Runnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    public Object execute(JobContext jc) {
        runnable.run();
        return null;
    }

}
