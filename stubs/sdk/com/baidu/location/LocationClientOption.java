package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (the vendor jar is not available).
 * The stand-in reports bd09ll degrees whatever the options say; only the scan span counts.
 */
public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** 间隔毫秒，小于1000为只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
