/*
 * Immutable holder for one advert slot in a page layout: all five ints are fixed by the
 * constructor, read only through getters, and not checked against any range.
 */
package com.valleren.industry885.model;

/**
 * 页面配置里的广告：是否显示、切换样式、宽高（比例单位）、在页面中的位置（从1起）
 */
public class AD {

	private int show;
	private int type;
	private int width;
	private int height;
	private int index;

	public AD(int show, int type, int width, int height, int index) {
		this.show = show;
		this.type = type;
		this.width = width;
		this.height = height;
		this.index = index;
	}

	public int getShow() {
		return show;
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getIndex() {
		return index;
	}
}
