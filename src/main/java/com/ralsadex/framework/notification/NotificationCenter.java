package com.ralsadex.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide publish/subscribe. Listeners subscribe to a String key (KeyedListener) or to an
 * event class (EventListener); every synonym below works on the same registry. Delivery runs on
 * the main looper: inline when posted there, otherwise handed to it.
 */
public class NotificationCenter {
	private static final NotificationCenter instance = new NotificationCenter();

	private final Map<String, List<KeyedListener<?>>> keyed = new ConcurrentHashMap<String, List<KeyedListener<?>>>();
	private final Map<Class<?>, List<EventListener<?>>> typed = new ConcurrentHashMap<Class<?>, List<EventListener<?>>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static NotificationCenter getInstance() {
		return instance;
	}

	private static <K, V> void add(Map<K, List<V>> map, K key, V listener) {
		if (key == null || listener == null) {
			return;
		}
		synchronized (map) {
			List<V> list = map.get(key);
			if (list == null) {
				list = new CopyOnWriteArrayList<V>();
				map.put(key, list);
			}
			if (!list.contains(listener)) {
				list.add(listener);
			}
		}
	}

	private static <K, V> void remove(Map<K, List<V>> map, K key, V listener) {
		if (key == null) {
			return;
		}
		synchronized (map) {
			List<V> list = map.get(key);
			if (list != null) {
				list.remove(listener);
				if (list.isEmpty()) {
					map.remove(key);
				}
			}
		}
	}

	private void deliver(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			handler.post(task);
		}
	}

	public void register(String key, KeyedListener<?> listener) {
		add(keyed, key, listener);
	}

	public void addListener(String key, KeyedListener<?> listener) {
		add(keyed, key, listener);
	}

	public void subscribe(String key, KeyedListener<?> listener) {
		add(keyed, key, listener);
	}

	public void unregister(String key, KeyedListener<?> listener) {
		remove(keyed, key, listener);
	}

	public void removeListener(String key, KeyedListener<?> listener) {
		remove(keyed, key, listener);
	}

	public void unsubscribe(String key, KeyedListener<?> listener) {
		remove(keyed, key, listener);
	}

	public void register(Class<?> type, EventListener<?> listener) {
		add(typed, type, listener);
	}

	public void addListener(Class<?> type, EventListener<?> listener) {
		add(typed, type, listener);
	}

	public void addEventListener(Class<?> type, EventListener<?> listener) {
		add(typed, type, listener);
	}

	public void unregister(Class<?> type, EventListener<?> listener) {
		remove(typed, type, listener);
	}

	public void removeListener(Class<?> type, EventListener<?> listener) {
		remove(typed, type, listener);
	}

	public void removeEventListener(Class<?> type, EventListener<?> listener) {
		remove(typed, type, listener);
	}

	/**
	 * Delivers data to the listeners registered under key at the time of posting.
	 */
	public void post(final String key, final Object data) {
		if (key == null) {
			return;
		}
		List<KeyedListener<?>> registered = keyed.get(key);
		final List<KeyedListener<?>> list = registered == null ? null : new ArrayList<KeyedListener<?>>(registered);
		deliver(new Runnable() {
			@SuppressWarnings({"unchecked", "rawtypes"})
			public void run() {
				if (list != null) {
					for (KeyedListener listener : list) {
						listener.onNotify(key, data);
					}
				}
			}
		});
	}

	public void publish(String key, Object data) {
		post(key, data);
	}

	public void postNotification(String key, Object data) {
		post(key, data);
	}

	public void postEvent(String key, Object data) {
		post(key, data);
	}

	/**
	 * Delivers event to the listeners, registered at the time of posting, of its class and of each
	 * superclass and interface.
	 */
	public void post(final Object event) {
		if (event == null) {
			return;
		}
		final List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();
		for (Map.Entry<Class<?>, List<EventListener<?>>> entry : typed.entrySet()) {
			if (entry.getKey().isInstance(event)) {
				listeners.addAll(entry.getValue());
			}
		}
		deliver(new Runnable() {
			@SuppressWarnings({"unchecked", "rawtypes"})
			public void run() {
				for (EventListener listener : listeners) {
					listener.onEvent(event);
				}
			}
		});
	}
}
