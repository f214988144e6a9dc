package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's LocationData (the vendor jar is not available).
 */
public class LocationData {
	public double latitude;
	public double longitude;
	/** 精度，米 */
	public float accuracy;
	public float direction;
}
