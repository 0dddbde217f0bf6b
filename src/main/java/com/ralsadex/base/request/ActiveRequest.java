package com.ralsadex.base.request;

public interface ActiveRequest {
	boolean start();

	boolean execute();

	void cancel();
}
