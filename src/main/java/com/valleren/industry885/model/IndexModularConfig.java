/*
 * Immutable settings for the home page module grid, passed in through the constructor. Column and
 * row counts set the grid size; for example, 4 columns by 2 rows give 8 cells. The remaining
 * values set text display, colours, margin and the one-based position.
 */
package com.valleren.industry885.model;

/**
 * 首页模块宫格：是否显示（否则模块交给橱窗）、列数x行数、名称显示、文字颜色、边距、背景色、位置（从1起）
 */
public class IndexModularConfig {

	private int show;
	private int numColumns;
	private int rowColumns;
	private int textShow;
	private String textColor;
	private String margin;
	private String backgroundColor;
	/**
	 * One-based position of the grid in the page, so 1 is the first slot.
	 */
	private int index;

	public IndexModularConfig(int show, int numColumns, int rowColumns, int textShow,
			String textColor, String margin, String backgroundColor, int index) {
		this.show = show;
		this.numColumns = numColumns;
		this.rowColumns = rowColumns;
		this.textShow = textShow;
		this.textColor = textColor;
		this.margin = margin;
		this.backgroundColor = backgroundColor;
		this.index = index;
	}

	public int getShow() {
		return show;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public int getRowColumns() {
		return rowColumns;
	}

	public int getTextShow() {
		return textShow;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getMargin() {
		return margin;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public int getIndex() {
		return index;
	}
}
