/*
 * Stand-in for the Baidu location SDK's options: whether GPS is used and the scan span (under
 * 1000 ms means one fix per start). Fixes come in the device's own coordinates.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
