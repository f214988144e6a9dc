/*
 * Serializable category node used both for goods categories and for member industry categories. It
 * is parsed from JSON, and isExistChild marks whether a lower level of categories can be
 * requested. Missing keys give 0 or "".
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品分类（也用于会员行业分类）
 */
public class GoodsCata implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private long appID;
	private String cataCode = "";
	private String cataName = "";
	private String cataDesc = "";
	/** 1 有下级分类 */
	private int isExistChild;

	public GoodsCata() {
	}

	/**
	 * A missing "isExistChild" gives 0, so the node is treated as a leaf.
	 */
	public GoodsCata(JSONObject json) {
		id = json.optLong("id");
		appID = json.optLong("appID");
		cataCode = json.optString("cataCode");
		cataName = json.optString("cataName");
		cataDesc = json.optString("cataDesc");
		isExistChild = json.optInt("isExistChild");
	}

	public long getId() {
		return id;
	}

	public long getAppID() {
		return appID;
	}

	public String getCataCode() {
		return cataCode;
	}

	public void setCataCode(String cataCode) {
		this.cataCode = cataCode;
	}

	public String getCataName() {
		return cataName;
	}

	public void setCataName(String cataName) {
		this.cataName = cataName;
	}

	public String getCataDesc() {
		return cataDesc;
	}

	public void setCataDesc(String cataDesc) {
		this.cataDesc = cataDesc;
	}

	/**
	 * Callers compare against 1; any other value, including 0 from a missing key, means no child
	 * level.
	 */
	public int getIsExistChild() {
		return isExistChild;
	}
}
