// Stand-in for Baidu location: one location result (type, city, coordinates).
package com.baidu.location;

public class BDLocation {

	public static final int TypeGPSLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private int mLocType;
	private String mCity;
	private double mLatitude;
	private double mLongitude;

	/**
	 * This constructor is package-private, so only LocationClient builds results. The Baidu SDK's
	 * BDLocation has a public constructor and setters.
	 */
	BDLocation(int locType, String city, double latitude, double longitude) {
		mLocType = locType;
		mCity = city;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public int getLocType() {
		return mLocType;
	}

	public String getCity() {
		return mCity;
	}

	/** 地址：只有城市 */
	public String getAddrStr() {
		return mCity;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
