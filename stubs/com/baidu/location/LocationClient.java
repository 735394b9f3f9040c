// Stand-in for Baidu location: once started, answers on the main thread with the city and coordinates that the system properties stubs.location.city, stubs.location.latitude and stubs.location.longitude name (a network location), or with a failed location (TypeCriteriaException) when no city is set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/**
	 * The options are ignored here. The Baidu SDK applies them, such as the scan interval, to its
	 * requests.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Each start() posts exactly one answer. The Baidu SDK keeps locating every scan span when one
	 * is set.
	 */
	public void start() {
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	private static BDLocation locate() {
		String city = System.getProperty("stubs.location.city");
		if (city == null || city.length() == 0) {
			return new BDLocation(BDLocation.TypeCriteriaException, null, 0, 0);
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, city,
				Double.parseDouble(System.getProperty("stubs.location.latitude", "0")),
				Double.parseDouble(System.getProperty("stubs.location.longitude", "0")));
	}
}
