package com.ralsadex.base.request;

/**
 * A RequestRunner that can also run its request on the calling thread.
 */
public class RequestExecutor extends RequestRunner {

	public RequestExecutor(Request request) {
		super(request);
	}

	/**
	 * @param synchronous true runs the request and its callbacks on the calling thread, and
	 *                    returns once they are done
	 */
	public boolean execute(boolean synchronous) {
		if (!synchronous) {
			return execute();
		}
		if (!isNetworkAvailable()) {
			return false;
		}
		finish(perform(), false);
		return true;
	}
}
