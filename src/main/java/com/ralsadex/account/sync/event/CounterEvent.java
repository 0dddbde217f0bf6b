package com.ralsadex.account.sync.event;

/**
 * A event with an integer counter.
 */
public class CounterEvent extends BaseEvent {
	/**
	 * The counter.
	 */
	public int count;
}
