/*
 * Stand-in for the Baidu location SDK's LocationClient: a device. It hands on to Android's
 * LocationManager (network provider, and GPS when the option opens it): start() delivers the last
 * known fix, then updates every scan span; requestLocation() delivers the latest fix again.
 * Listeners are called on the main thread.
 */
package com.baidu.location;

import java.util.ArrayList;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private BDLocation mLast;

	private final LocationListener mUpdates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(toBDLocation(location));
			if (mOption.scanSpan < 1000) {
				mManager.removeUpdates(this);
			}
		}
	};

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		Location best = null;
		for (String provider : providers()) {
			try {
				mManager.requestLocationUpdates(provider, Math.max(mOption.scanSpan, 0), 0, mUpdates, Looper.getMainLooper());
				Location known = mManager.getLastKnownLocation(provider);
				if (known != null && (best == null || known.getTime() > best.getTime())) {
					best = known;
				}
			} catch (RuntimeException e) {
				// a provider this device lacks, or location not permitted: no fixes from it
			}
		}
		if (best != null) {
			post(toBDLocation(best));
		}
	}

	public void stop() {
		mStarted = false;
		mManager.removeUpdates(mUpdates);
	}

	/**
	 * The real call asks for a fresh fix. This one posts nothing before the first fix has arrived
	 * or after stop().
	 */
	public void requestLocation() {
		if (mStarted && mLast != null) {
			post(mLast);
		}
	}

	private String[] providers() {
		if (mOption.openGps) {
			return new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		}
		return new String[] { LocationManager.NETWORK_PROVIDER };
	}

	private static BDLocation toBDLocation(Location location) {
		BDLocation fix = new BDLocation();
		fix.setLatitude(location.getLatitude());
		fix.setLongitude(location.getLongitude());
		fix.setRadius(location.getAccuracy());
		fix.setDirection(location.getBearing());
		return fix;
	}

	private void post(final BDLocation fix) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStarted) {
					deliver(fix);
				}
			}
		});
	}

	private void deliver(BDLocation fix) {
		mLast = fix;
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
