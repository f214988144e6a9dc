/*
 * Carousel advert read from a JSON object; it implements Serializable with a fixed version ID.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告（轮播图）
 */
public class Advert implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name = "";
	private String imgPath = "";
	private String linkUrl = "";

	/**
	 * optString gives an empty string for a missing key, so each field holds text after
	 * construction.
	 */
	public Advert(JSONObject json) {
		name = json.optString("name");
		imgPath = json.optString("imgPath");
		linkUrl = json.optString("linkUrl");
	}

	public String getName() {
		return name;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
