package com.ralsadex.framework.util;

/**
 * A Runnable that hands the value given at construction to onResult.
 */
public abstract class ValueTask<T> implements Runnable {
	private final T value;

	public ValueTask(T value) {
		this.value = value;
	}

	@Override
	public void run() {
		onResult(value);
	}

	protected abstract void onResult(T value);
}
