/*
 * Holds the display state of one table row, which UITableView reads when it builds rows. Rows
 * default to clickable with an arrow and no new mark.
 */
package com.valleren.framework.widget.TabUI.model;

/**
 * 表格的一行：图标、标题、是否可点、是否显示箭头、是否显示new标志
 */
public class BasicItem {

	private String title;
	private boolean clickable = true;
	private boolean showArrow = true;
	private boolean showNewPoint;
	/**
	 * Drawable resource id; 0 means no icon, and the row builder then leaves the icon view as the
	 * layout defines it.
	 */
	private int drawable;

	public BasicItem(String title) {
		this.title = title;
	}

	public BasicItem(String title, boolean clickable, boolean showArrow) {
		this.title = title;
		this.clickable = clickable;
		this.showArrow = showArrow;
	}

	public BasicItem(String title, boolean clickable, boolean showArrow, boolean showNewPoint) {
		// Reuses the three-argument constructor, then adds the new-mark flag on top.
		this(title, clickable, showArrow);
		this.showNewPoint = showNewPoint;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isShowArrow() {
		return showArrow;
	}

	public boolean isShowNewPoint() {
		return showNewPoint;
	}

	public void setShowNewPoint(boolean showNewPoint) {
		this.showNewPoint = showNewPoint;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}
}
