/*
 * Wraps a Job as the Runnable the executor runs and as the Future2 and JobContext handed out to
 * callers and listeners. run tells the listener the job started, takes a permit from the pool's
 * lowSlots, executes the job and then returns the permit. It then stores the result and wakes any
 * waiters under this object's lock, and reports completion last. Because lowSlots starts with two
 * permits, at most two jobs of one pool execute at the same time, and a third worker blocks in
 * acquireSlot.
 */
package com.ralsadex.base.utils.thread;

import com.ralsadex.framework.log.Logger;

class JobTask<T> implements Future2<T>, JobContext, Runnable {

    final ThreadPool pool;
    private Job<T> job;
    private JobListener<T> listener;
    private volatile boolean cancelled;
    private WorkerSlots slot;
    private int slotType;
    @SuppressWarnings("unused")
    private boolean done;
    private T result;

    public JobTask(ThreadPool owner, Job<T> job, JobListener<T> listener) {
        pool = owner;
        this.job = job;
        this.listener = listener;
    }

    /**
     * Loops until it takes a permit or sees cancelled, which returns false. slot is set while
     * waiting and cleared once a permit is held. A wakeup and an interrupt both just retry.
     */
    private boolean acquireSlot(WorkerSlots slots) {
        outer:
        while (true) {
            synchronized (this) {
                if (cancelled) {
                    slot = null;
                    return false;
                }
                slot = slots;
            }
            synchronized (slots) {
                if (slots.permits <= 0) {
                    try {
                        slots.wait();
                    } catch (InterruptedException ex) {

                    }
                    continue outer;
                }
                --slots.permits;
            }
            synchronized (this) {
                slot = null;
                break;
            }
        }
        return true;
    }

    private WorkerSlots getSlotForType(int type) {
        if (type == 1) {
            return pool.lowSlots;
        } else if (type == 2) {
            return pool.normalSlots;
        }
        return null;
    }

    private void releaseSlot(WorkerSlots slots) {
        synchronized (slots) {
            ++slots.permits;
            slots.notifyAll();
        }
    }

    /**
     * Gives up the current permit before taking the new one, and slotType 0 means no permit is
     * held, so type 0 only releases. If acquiring fails, slotType stays 0 and nothing is held.
     */
    public boolean switchSlotType(int newSlotType) {
        WorkerSlots oldSlots = getSlotForType(slotType);
        if (oldSlots != null) {
            releaseSlot(oldSlots);
        }
        slotType = 0;
        WorkerSlots newSlots = getSlotForType(newSlotType);
        if (newSlots != null) {
            if (!acquireSlot(newSlots)) {
                return false;
            }
            slotType = newSlotType;
        }
        return true;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStart(this);
        }
        T jobResult = null;
        if (switchSlotType(1)) {
            try {
                jobResult = job.execute(this);
            } catch (Throwable throwable) {
                Logger.error("Worker", "Exception in running a job", throwable);
            }
        }
        synchronized (this) {
            switchSlotType(0);
            result = jobResult;
            done = true;
            notifyAll();
        }

        if (listener != null) {
            listener.onComplete(this);
        }
    }

}
