/*
 * Immutable holder for the home page template parts: navigation bar, advertisement, module grid,
 * showcase windows and background colour. All parts come in through the constructor, and the
 * getters return the very objects passed in, including the same windows list, not copies.
 */
package com.valleren.industry885.model;

import java.util.ArrayList;

/**
 * 首页模板（assets/layout/HomeLayout.xml）：导航条、广告、模块宫格、橱窗、背景色
 */
public class HomePageConfig {

	private Navi navi;
	private AD ad;
	private IndexModularConfig config;
	private ArrayList<Window> windows;
	private String backgroundColor;

	public HomePageConfig(Navi navi, AD ad, IndexModularConfig config, ArrayList<Window> windows,
			String backgroundColor) {
		this.navi = navi;
		this.ad = ad;
		this.config = config;
		this.windows = windows;
		this.backgroundColor = backgroundColor;
	}

	public Navi getNavi() {
		return navi;
	}

	public AD getAd() {
		return ad;
	}

	public IndexModularConfig getConfig() {
		return config;
	}

	public ArrayList<Window> getWindows() {
		return windows;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}
}
