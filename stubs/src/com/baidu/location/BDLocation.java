/* Stand-in for the Baidu location SDK's BDLocation: one fix (coordinates, accuracy radius, direction). */
package com.baidu.location;

/**
 * Holds one fix's coordinates, radius and direction, filled only by its setters.
 */
public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mDirection;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public float getDirection() {
		return mDirection;
	}

	public void setDirection(float direction) {
		mDirection = direction;
	}
}
