/*
 * Keeps named HandlerThread loopers in a map so callers can create, post work to, and stop
 * background threads by name. createLooper starts a LooperThread, whose handler appears only once
 * its looper is prepared; post and postDelayed then reach that handler through the map. Creation
 * and quitting are synchronized, while posting reads the concurrent map without locking.
 */
package com.ralsadex.base.utils;

import android.os.HandlerThread;

import com.ralsadex.framework.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LooperCenter {
    /**
     * When false, createLooper refuses every request.
     */
    private volatile boolean creationAllowed = true;
    private Map<String, HandlerThread> loopers = new ConcurrentHashMap<String, HandlerThread>(10);

    public static LooperCenter getInstance() {
        return LooperCenterHolder.instance;
    }

    /**
     * Removes the entry before quitting so later posts fail at once, then waits in join until the
     * thread has ended.
     */
    public synchronized void quitLooper(String name) {
        HandlerThread thread = this.loopers.get(name);
        if (thread == null) {
            Logger.error("LooperCenter", "the looper(name = %s) not exists", name);
        } else {
            this.loopers.remove(name);
            thread.quit();
            try {
                thread.interrupt();
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    public boolean post(String name, Runnable r) {
        HandlerThread thread = this.loopers.get(name);
        boolean post = false;
        if (thread == null || !thread.isAlive()) {
            return false;
        }
        // The cast holds because createLooper stores only LooperThread instances; the handler
        // stays null until onLooperPrepared runs, so a post made right after creation can return
        // false.
        LooperThread looper = (LooperThread) thread;
        if (looper.handler != null) {
            post = looper.handler.post(r);
        }
        return post;
    }

    public boolean postDelayed(String name, Runnable r, long delay) {
        HandlerThread thread = this.loopers.get(name);
        boolean postDelayed = false;
        if (thread == null || !thread.isAlive()) {
            return false;
        }
        LooperThread looper = (LooperThread) thread;
        if (looper.handler != null) {
            postDelayed = looper.handler.postDelayed(r, delay);
        }
        return postDelayed;
    }

    public synchronized boolean createLooper(String name, Runnable task) {
        if (this.creationAllowed) {
            // A duplicate name is rejected rather than replacing a running thread.
            if (this.loopers.get(name) != null) {
                Logger.error("LooperCenter", "the looper(name = %s) exists", name);
                return false;
            } else {
                LooperThread looperThread = new LooperThread(name, task);
                this.loopers.put(name, looperThread);
                looperThread.start();
                return true;
            }
        }
        Logger.error("LooperCenter", "not allow create looper");
        return false;
    }

    LooperCenter() {
    }
}
