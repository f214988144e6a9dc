/*
 * Holds a single list display mode set once in the constructor; the value is not range-checked.
 */
package com.valleren.industry885.model;

/**
 * 页面配置里的列表：1 图文展示 2 图标显示 3 只显示文字标题
 */
public class Block {

	private int showType;

	public Block(int showType) {
		this.showType = showType;
	}

	public int getShowType() {
		return showType;
	}
}
