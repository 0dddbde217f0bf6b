/*
 * Permit counter that JobTask reads and changes under this object's monitor, and waits on when no
 * permits are left.
 */
package com.ralsadex.base.utils.thread;

class WorkerSlots {
    public int permits;

    public WorkerSlots(int permits) {
        this.permits = permits;
    }
}
