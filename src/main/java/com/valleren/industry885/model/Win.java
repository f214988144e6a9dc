/*
 * Immutable holder for one <win/> element of the home-page template, built by BiteHomeParser from
 * that element's attributes. Missing numeric attributes arrive as 0 and missing text attributes as
 * an empty string, so no field is null when built that way.
 */
package com.valleren.industry885.model;

/**
 * 橱窗里的一格：宽高（比例单位）、RelativeLayout规则列表、边距；宫格橱窗还有列数、行数、格子边距、行距
 */
public class Win {

	private int width;
	private int height;
	/**
	 * The parser stores the trimmed attribute text here as is; it is not split or validated.
	 */
	private String gravity;
	private String win_margin;
	private int numColumns;
	private int rowColumns;
	private String margin; // 宫格里图标的边距"左,上,右,下"(dip)
	private int verticalSpacing;

	/**
	 * The argument order matches the parser's call, which reads width, height, gravity,
	 * win_margin, numColumns, rowColumns, margin and verticalSpacing in that order.
	 */
	public Win(int width, int height, String gravity, String win_margin, int numColumns,
			int rowColumns, String margin, int verticalSpacing) {
		this.width = width;
		this.height = height;
		this.gravity = gravity;
		this.win_margin = win_margin;
		this.numColumns = numColumns;
		this.rowColumns = rowColumns;
		this.margin = margin;
		this.verticalSpacing = verticalSpacing;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getGravity() {
		return gravity;
	}

	public String getWin_margin() {
		return win_margin;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public int getRowColumns() {
		return rowColumns;
	}

	public String getMargin() {
		return margin;
	}

	public int getVerticalSpacing() {
		return verticalSpacing;
	}
}
