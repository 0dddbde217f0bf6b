/*
 * Orders waiting tasks for the pool's PriorityBlockingQueue, which takes the smallest first. A
 * higher priority number comes first; equal priorities fall back to the submission sequence,
 * oldest first, or newest first when reversed.
 */
package com.ralsadex.base.utils.thread;

class PriorityJob<T> extends JobTask<T> implements Comparable {

    final ThreadPool owner;
    private final int priority;
    private final boolean reversed;
    private final long sequenceNumber;

    public PriorityJob(ThreadPool owner, Job<T> job, JobListener<T> listener,
                       int priority, boolean reversed) {
        super(owner, job, listener);
        this.owner = owner;
        this.priority = priority;
        this.reversed = reversed;
        sequenceNumber = ThreadPool.sequence.getAndIncrement();
    }

    private int compareBySequence(@SuppressWarnings("rawtypes") PriorityJob o) {
        int cmp = 0;
        if (sequenceNumber < o.sequenceNumber) {
            cmp = -1;
        } else if (sequenceNumber > o.sequenceNumber) {
            cmp = 1;
        }
        // ThreadPool sets reversed only for HIGH. Two HIGH jobs numbered 5 and 6 give cmp -1,
        // which flips to 1, so job 6 runs first; two NORMAL jobs keep job 5 first.
        if (reversed) {
            cmp = -cmp;
        }
        return cmp;
    }

    public int compareByPriority(@SuppressWarnings("rawtypes") PriorityJob o) {
        @SuppressWarnings("rawtypes")
        PriorityJob that = o;
        if (this.priority > that.priority) {
            return -1;
        } else if (this.priority < that.priority) {
            return 1;
        }
        return compareBySequence(that);
    }

    @Override
    public int compareTo(Object o) {
        return compareByPriority((PriorityJob< ? >) o);
    }

}
