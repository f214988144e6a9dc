/*
 * Brand read from a JSON object. Missing keys leave the ID at 0 and the text fields empty, and
 * excataCode is kept as the combined string without splitting.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 品牌
 */
public class Brand implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String brandName = "";
	/** 分组用，"code,name" */
	private String excataCode = "";
	private String logo = "";

	public Brand(JSONObject json) {
		id = json.optLong("id");
		brandName = json.optString("brandName");
		excataCode = json.optString("excataCode");
		logo = json.optString("logo");
	}

	public long getId() {
		return id;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getExcataCode() {
		return excataCode;
	}

	public String getLogo() {
		return logo;
	}
}
