package com.ralsadex.framework.notification;

/**
 * Receives what is posted under the key it was registered for, on the main thread.
 */
public interface KeyedListener<T> {
	void onNotify(String key, T data);
}
