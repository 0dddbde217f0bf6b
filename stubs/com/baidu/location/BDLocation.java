package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (see LocationClient): one fix with the address parts that
 * the geocoder found for it (null when none).
 */
public class BDLocation {

	double latitude;
	double longitude;
	String city;
	String district;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
