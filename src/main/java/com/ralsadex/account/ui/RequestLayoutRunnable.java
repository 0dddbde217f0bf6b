/*
 * Runnable that asks the given HorizontalListView for a new layout pass when run.
 */
package com.ralsadex.account.ui;

class RequestLayoutRunnable implements Runnable {
	final HorizontalListView listView;
	
	RequestLayoutRunnable(HorizontalListView listView) {
		this.listView=listView;
	}

	@Override
	public void run() {
		listView.requestLayout();
	}
}
