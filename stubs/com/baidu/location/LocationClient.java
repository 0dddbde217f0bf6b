package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK, which no registry serves: the client is backed by Android's
 * LocationManager (GPS when asked, and the network provider) and its Geocoder for city and district.
 * Only the members that the app calls.
 */
public class LocationClient {

	private final Context context;
	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Periodic fixes while started, every scanSpan ms. */
	private final LocationListener periodic = new FixListener(false);

	public LocationClient(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.geocoder = new Geocoder(context, Locale.SIMPLIFIED_CHINESE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option.scanSpan >= 1000) {
			for (String provider : providers()) {
				try {
					manager.requestLocationUpdates(provider, option.scanSpan, 0f, periodic, Looper.getMainLooper());
				} catch (RuntimeException e) {
					// no permission or provider gone: no periodic fixes from it
				}
			}
		}
	}

	public void stop() {
		started = false;
		try {
			manager.removeUpdates(periodic);
		} catch (RuntimeException e) {
			// nothing was registered
		}
	}

	/**
	 * Asks for one fix: the last known one when the cache is allowed, else the next fresh one (the
	 * periodic updates bring it when they run). Returns 0 when asked, 1 when not started.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		if (!option.cacheDisabled) {
			Location last = null;
			for (String provider : providers()) {
				try {
					Location l = manager.getLastKnownLocation(provider);
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				} catch (RuntimeException e) {
					// no permission for this provider
				}
			}
			if (last != null) {
				deliver(last);
				return 0;
			}
		}
		if (option.scanSpan >= 1000) {
			return 0;
		}
		FixListener once = new FixListener(true);
		for (String provider : providers()) {
			try {
				manager.requestLocationUpdates(provider, 0L, 0f, once, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// no permission for this provider
			}
		}
		return 0;
	}

	private List<String> providers() {
		List<String> result = new ArrayList<String>();
		if (manager == null) {
			return result;
		}
		List<String> all = manager.getAllProviders();
		if (option.openGps && all.contains(LocationManager.GPS_PROVIDER)) {
			result.add(LocationManager.GPS_PROVIDER);
		}
		if (all.contains(LocationManager.NETWORK_PROVIDER)) {
			result.add(LocationManager.NETWORK_PROVIDER);
		}
		return result;
	}

	/** Resolves city and district off the main thread, then hands the fix to the listeners. */
	private void deliver(Location location) {
		final BDLocation bd = new BDLocation();
		bd.latitude = location.getLatitude();
		bd.longitude = location.getLongitude();
		final Runnable notify = new Runnable() {
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(bd);
				}
			}
		};
		if (!"all".equals(option.addrType) || !Geocoder.isPresent()) {
			handler.post(notify);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					List<Address> found = geocoder.getFromLocation(bd.latitude, bd.longitude, 1);
					if (found != null && !found.isEmpty()) {
						Address address = found.get(0);
						bd.city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
						bd.district = address.getSubLocality();
					}
				} catch (Exception e) {
					// no address for this fix
				}
				handler.post(notify);
			}
		}, "geocoder").start();
	}

	private class FixListener implements LocationListener {
		private final boolean once;

		FixListener(boolean once) {
			this.once = once;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (once) {
				manager.removeUpdates(this);
			}
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
