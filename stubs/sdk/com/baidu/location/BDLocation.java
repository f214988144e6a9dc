package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (the vendor jar is not available): a position
 * in degrees.
 */
public class BDLocation {
	private double latitude;
	private double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 精度半径，替身给出的是确切位置 */
	public float getRadius() {
		return 0;
	}

	/** 方向，替身没有 */
	public float getDerect() {
		return 0;
	}
}
