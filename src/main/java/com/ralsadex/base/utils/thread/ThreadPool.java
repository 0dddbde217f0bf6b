/*
 * Runs Jobs on a ThreadPoolExecutor whose queue orders waiting PriorityJobs by priority and then
 * by sequence. execute queues the task object itself, so that object's compareTo is what the queue
 * uses. JobTask takes and returns a permit from the two WorkerSlots groups around each job.
 */
package com.ralsadex.base.utils.thread;

import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ThreadPool {

	private final Executor executor;
	public static final JobContext DEFAULT_CONTEXT = new DefaultJobContext();
	static final AtomicLong sequence = new AtomicLong(0);

	/**
	 * run always asks for type 1, so lowSlots limits execution to two jobs per pool whatever the
	 * thread count.
	 */
	WorkerSlots lowSlots = new WorkerSlots(2);
	WorkerSlots normalSlots = new WorkerSlots(2);

	public ThreadPool() {
		this("thread-pool", 4, 8);
	}

	/**
	 * The counts are clamped so that core is at least 1 and max is at least core. For example, (x,
	 * 0, 0) becomes 1 and 1, and (x, 4, 2) becomes 4 and 4. Because the priority queue is
	 * unbounded, the executor adds threads past core only when an offer fails.
	 */
	public ThreadPool(String threadName, int coreThreads, int maxThreads) {
		if (coreThreads <= 0) {
			coreThreads = 1;
		}
		if (maxThreads <= coreThreads) {
			maxThreads = coreThreads;
		}

		executor = new ThreadPoolExecutor(coreThreads, maxThreads, 10,
				TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
				new PriorityThreadFactory(threadName, Process.THREAD_PRIORITY_DEFAULT));
	}

	public static ThreadPool getDefault() {
		return ThreadPoolHolder.DEFAULT_POOL;
	}

	/**
	 * On the main thread, this hands the runnable to the default pool at NORMAL priority. On any
	 * other thread it runs the runnable at once in the caller.
	 */
	public static void runOnPool(Runnable runnable) {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			getDefault().submit(new RunnableJob(runnable));
		} else {
			runnable.run();
		}
	}

	private <T> JobTask<T> createJob(Job<T> job, JobListener<T> listener,
			Priority priority) {
		JobTask<T> jobTask = null;
		switch (priority) {
		case LOW:
			jobTask = new PriorityJob<T>(this, job, listener,
					priority.priorityInt, false);
			break;
		case NORMAL:
			jobTask = new PriorityJob<T>(this, job, listener,
					priority.priorityInt, false);
			break;
		case HIGH:
			jobTask = new PriorityJob<T>(this, job, listener,
					priority.priorityInt, true);
			break;
		default:
			jobTask = new PriorityJob<T>(this, job, listener,
					priority.priorityInt, false);
			break;
		}
		return jobTask;

	}

	@SuppressWarnings("unchecked")
	public <T> Future2<T> submit(Job<T> job) {
		return submit(job, null, Priority.NORMAL);
	}

	public <T> Future2<T> submit(Job<T> job, JobListener<T> listener,
			Priority priority) {
		JobTask<T> jobTask = createJob(job, listener, priority);
		executor.execute(jobTask);
		return jobTask;
	}

	public enum Priority {
		LOW(1), NORMAL(2), HIGH(3);
		int priorityInt;

		Priority(int priorityInt) {
			this.priorityInt = priorityInt;
		}
	}

}
