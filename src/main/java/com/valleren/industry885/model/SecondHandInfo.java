/*
 * Read-only record of one second-hand listing, built only from a JSON object. It holds an id,
 * name, price text, image path and creation time in milliseconds, and nothing changes it after
 * construction.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 二手信息
 */
public class SecondHandInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name = "";
	private String price = "";
	private String imgPath = "";
	/** 发布时间，毫秒 */
	private long createTime;

	/**
	 * Each opt call falls back to 0 or an empty string when its key is absent. For example, a
	 * listing without "createTime" reports 0 ms.
	 */
	public SecondHandInfo(JSONObject json) {
		id = json.optLong("id");
		name = json.optString("name");
		price = json.optString("price");
		imgPath = json.optString("imgPath");
		createTime = json.optLong("createTime");
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getImgPath() {
		return imgPath;
	}

	public long getCreateTime() {
		return createTime;
	}
}
