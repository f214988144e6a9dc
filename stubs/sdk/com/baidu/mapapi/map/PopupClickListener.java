package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's PopupClickListener (the vendor jar is not available).
 */
public interface PopupClickListener {
	/** index为所点的泡泡图片 */
	void onClickedPopup(int index);
}
