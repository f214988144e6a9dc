/*
 * Describes one <window> block of the home-page template: its visibility, type, position index,
 * title style, background and margin. BiteHomeParser fixes the scalar settings through the
 * constructor, then appends each following <win/> element to the list returned by getWins.
 */
package com.valleren.industry885.model;

import java.util.ArrayList;

/**
 * 首页橱窗：类型1每个Win一个图标，类型2为第一个Win描述的宫格；标题取第一个模块的名称
 */
public class Window {

	private int show;
	private int type;
	private int index;
	private int textShow; // 0 不显示标题 2 带背景
	private String textColor;
	private int textSize; // 1 大 2 中 3 小
	private int text_gravity; // 1 左 2 中 3 右
	private String backgroundColor;
	private String margin;
	/**
	 * Starts empty and is filled only after construction, through the list that getWins hands out.
	 */
	private ArrayList<Win> wins = new ArrayList<Win>();

	public Window(int show, int type, int index, int textShow, String textColor, int textSize,
			int text_gravity, String backgroundColor, String margin) {
		this.show = show;
		this.type = type;
		this.index = index;
		this.textShow = textShow;
		this.textColor = textColor;
		this.textSize = textSize;
		this.text_gravity = text_gravity;
		this.backgroundColor = backgroundColor;
		this.margin = margin;
	}

	public int getShow() {
		return show;
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public int getTextShow() {
		return textShow;
	}

	public String getTextColor() {
		return textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getText_gravity() {
		return text_gravity;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getMargin() {
		return margin;
	}

	/**
	 * Returns the live list, not a copy; the parser adds <win/> entries through it.
	 */
	public ArrayList<Win> getWins() {
		return wins;
	}
}
