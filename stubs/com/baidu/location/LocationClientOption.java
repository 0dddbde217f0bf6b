package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (see LocationClient): the options the app sets. The
 * coordinate type is kept but not applied; fixes stay in the platform's WGS84 coordinates.
 */
public class LocationClientOption {

	boolean openGps;
	int priority;
	boolean cacheDisabled;
	String coorType;
	String addrType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
