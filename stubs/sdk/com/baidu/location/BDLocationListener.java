package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener (the vendor jar is not available).
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
