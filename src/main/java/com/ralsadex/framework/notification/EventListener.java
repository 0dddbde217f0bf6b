package com.ralsadex.framework.notification;

/**
 * Receives events of the class it was registered for (or of a subclass), on the main thread.
 */
public interface EventListener<T> {
	void onEvent(T event);
}
