// Stand-in for Baidu location: the options of a location request (the stand-in always gives the city).
package com.baidu.location;

public class LocationClientOption {

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
