package com.ralsadex.base.request;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that hands one result of type T back to the code that sent it: getResult waits for it
 * after a runner started the request, execute runs the request on the calling thread.
 */
public abstract class BaseRequest<T> implements RequestCallback {
	private final CountDownLatch delivered = new CountDownLatch(1);
	private volatile T result;

	public BaseRequest() {
	}

	/**
	 * The raw reply body; read as JSON for parseResponse(JSONObject) unless overridden.
	 */
	protected int parseResponse(String body) {
		try {
			return parseResponse(new JSONObject(body));
		} catch (JSONException e) {
			return -4;
		}
	}

	@Override
	public int parseResponse(JSONObject json) {
		return -4;
	}

	public Map<String, byte[]> getPostEntities() {
		return null;
	}

	public Map<String, File> getPostFiles() {
		return null;
	}

	protected void deliverResult(T result) {
		this.result = result;
		delivered.countDown();
	}

	protected void deliver(T result) {
		deliverResult(result);
	}

	protected void notifyResult(T result) {
		deliverResult(result);
	}

	protected void deliverResponse(T result) {
		deliverResult(result);
	}

	/**
	 * Waits until the started request delivered its result; null when interrupted.
	 */
	public T getResult() {
		try {
			delivered.await();
		} catch (InterruptedException e) {
			return null;
		}
		return result;
	}

	public T execute() {
		new RequestExecutor(this).execute(true);
		return result;
	}
}
