/*
 * Immutable holder for a page template's advertisement, navigation bar and block parts.
 */
package com.valleren.industry885.model;

/**
 * 页面模板配置（assets/layout/*.xml）
 */
public class PageConfig {

	private AD ad;
	private Navi navi;
	private Block block;

	public PageConfig(AD ad, Navi navi, Block block) {
		this.ad = ad;
		this.navi = navi;
		this.block = block;
	}

	public AD getAd() {
		return ad;
	}

	public Navi getNavi() {
		return navi;
	}

	public Block getBlock() {
		return block;
	}
}
