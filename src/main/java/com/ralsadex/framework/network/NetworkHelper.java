package com.ralsadex.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connectivity state of the process. init(Context) is called once at start-up; it also watches
 * connectivity broadcasts and tells the registered listeners when the status changes.
 */
public class NetworkHelper {
	public enum NetworkStatus {
		NotReachable, NetworkReachableViaWiFi, NetworkReachableViaWWAN
	}

	private static final NetworkHelper instance = new NetworkHelper();

	private Context context;
	private NetworkStatus lastStatus;
	private final List<NetworkStatusListener> listeners = new CopyOnWriteArrayList<NetworkStatusListener>();

	public static NetworkHelper getInstance() {
		return instance;
	}

	public static String buildUrl(String url) {
		return UrlResolver.resolve(url);
	}

	public synchronized void init(Context ctx) {
		Context app = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
		// Once per application: a host that creates a new one (a test run) binds this to it.
		if (context == app) {
			return;
		}
		context = app;
		lastStatus = getNetworkStatus();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				onConnectivityChanged();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	void onConnectivityChanged() {
		NetworkStatus status = getNetworkStatus();
		if (status == lastStatus) {
			return;
		}
		lastStatus = status;
		for (NetworkStatusListener listener : listeners) {
			listener.onNetworkStatusChanged(status);
		}
	}

	private NetworkInfo activeNetwork() {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public NetworkStatus getNetworkStatus() {
		NetworkInfo info = activeNetwork();
		if (info == null || !info.isConnected()) {
			return NetworkStatus.NotReachable;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatus.NetworkReachableViaWiFi
				: NetworkStatus.NetworkReachableViaWWAN;
	}

	public boolean isNetworkAvailable() {
		return getNetworkStatus() != NetworkStatus.NotReachable;
	}

	public boolean isWifiConnected() {
		return getNetworkStatus() == NetworkStatus.NetworkReachableViaWiFi;
	}

	public boolean isMobileConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public void registerNetworkStatusListener(NetworkStatusListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterNetworkStatusListener(NetworkStatusListener listener) {
		listeners.remove(listener);
	}
}
