/*
 * HandlerThread that builds its Handler on its own thread once the looper is ready, then runs an
 * optional start task there.
 */
package com.ralsadex.base.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.ralsadex.framework.log.Logger;

class LooperThread extends HandlerThread {
    Handler handler;
    final Runnable task;

    public LooperThread(String name, Runnable task) {
        super(name);
        this.task = task;
    }

    @Override
    protected void onLooperPrepared() {
        Logger.info("LooperCenter", "the looper(name = %s) prepared!", getName());
        // The handler is set before the task runs, so the task can post to this looper.
        this.handler = new Handler(getLooper());
        if (this.task != null) {
            this.task.run();
        }
    }
}
