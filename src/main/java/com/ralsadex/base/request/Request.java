package com.ralsadex.base.request;

import java.util.Map;

/**
 * What every request kind hands to RequestRunner: where to send, what, how, and the outcome hooks.
 */
public interface Request {
	String getURL();

	/**
	 * May be null; null values are not sent.
	 */
	Map<String, String> getParams();

	boolean supportPost();

	void onSuccess();

	void onError(int code);

	void onCancel();
}
