/*
 * Immutable navigation bar settings from a page template: shown flag, bar type and back button
 * image.
 */
package com.valleren.industry885.model;

/**
 * 页面配置里的导航条：是否显示、导航条类型、后退按钮图
 */
public class Navi {

	private int show;
	private int type;
	private int backItem;

	public Navi(int show, int type, int backItem) {
		this.show = show;
		this.type = type;
		this.backItem = backItem;
	}

	public int getShow() {
		return show;
	}

	public int getType() {
		return type;
	}

	public int getBackItem() {
		return backItem;
	}
}
