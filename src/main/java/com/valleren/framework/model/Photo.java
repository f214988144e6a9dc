/*
 * Serializable photo record built from one JSON object; a missing key gives 0 for numbers and an
 * empty string for URLs, through optInt and optString.
 */
package com.valleren.framework.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 相册图片；宽高为0表示未知，图片加载后记下
 */
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String photoUrl = "";
	private String smallPhotoUrl = "";
	private int width;
	private int height;

	public Photo(JSONObject json) {
		id = json.optInt("id");
		photoUrl = json.optString("photoUrl");
		smallPhotoUrl = json.optString("smallPhotoUrl");
		width = json.optInt("width");
		height = json.optInt("height");
	}

	public int getId() {
		return id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getSmallPhotoUrl() {
		return smallPhotoUrl;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Width and height are the only fields that can change after the constructor sets them.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
