/*
 * Creates PriorityThreads named prefix-N, with N counting from zero on an atomic counter. The
 * default pool's threads are therefore thread-pool-0, thread-pool-1 and so on, all at this
 * factory's priority.
 */
package com.ralsadex.base.utils.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {

	private final AtomicInteger threadCount = new AtomicInteger();
	final int priority;
	private final String namePrefix;

	public PriorityThreadFactory(String namePrefix, int priority) {
		this.namePrefix = namePrefix;
		this.priority = priority;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new PriorityThread(this, r, namePrefix + '-'
				+ threadCount.getAndIncrement());
	}
}
