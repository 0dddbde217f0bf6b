package com.ralsadex.framework.util;

/**
 * A Runnable that hands the argument given at construction to onRun.
 */
public abstract class ParamRunnable<T> extends ArgRunnable<T> {
	public ParamRunnable(T arg) {
		super(arg);
	}
}
