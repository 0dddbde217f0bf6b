package com.ralsadex.framework.util;

/**
 * A Runnable that hands the argument given at construction to onRun.
 */
public abstract class ArgRunnable<T> implements Runnable {
	private final T arg;

	public ArgRunnable(T arg) {
		this.arg = arg;
	}

	@Override
	public void run() {
		onRun(arg);
	}

	protected abstract void onRun(T arg);
}
