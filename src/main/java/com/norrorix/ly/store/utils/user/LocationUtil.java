/*
 * Runs a one-shot location request. initLocation builds a new client on the application context
 * that asks for address data, registers a listener and starts it. The first result stops the
 * client and goes to the filter, or null is passed when its type is not GPS, network or offline.
 */
package com.norrorix.ly.store.utils.user;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：定位一次，把结果交给调用者；定位失败时交 null
 */
public class LocationUtil {

	private static LocationUtil mIntance;

	public interface LocationCustomFilter {
		void getLocationInfo(BDLocation location);
	}

	public static LocationUtil getIntance() {
		if (mIntance == null) {
			mIntance = new LocationUtil();
		}
		return mIntance;
	}

	public void initLocation(Activity activity, final LocationCustomFilter customFilter) {
		// Each call builds its own client, so overlapping calls run independent requests.
		final LocationClient client = new LocationClient(activity.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		// 需要城市
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// 只定位一次
				client.stop();
				customFilter.getLocationInfo(isSuccess(location) ? location : null);
			}
		});
		client.start();
	}

	// GPS、网络、离线定位结果为成功，其余为失败
	private boolean isSuccess(BDLocation location) {
		// A null location also counts as a failure.
		if (location == null) {
			return false;
		}
		int type = location.getLocType();
		return type == BDLocation.TypeGPSLocation || type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeOffLineLocation;
	}
}
