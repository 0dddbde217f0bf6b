/*
 * Thread that sets its factory's Android priority from inside run, because that call affects only
 * the calling thread.
 */
package com.ralsadex.base.utils.thread;

import android.os.Process;

class PriorityThread extends Thread {

	final PriorityThreadFactory factory;

	PriorityThread(PriorityThreadFactory factory, Runnable r, String namePrefix) {
		super(r, namePrefix);
		this.factory = factory;
	}

	@Override
	public void run() {
		Process.setThreadPriority(factory.priority);
		super.run();
	}
}
