/*
 * Serializable module entry used for navigation tabs, home grid cells and showcase windows, parsed
 * from server JSON. The type and showType fields select how the module opens, while cataCode,
 * linkUrl and albumID carry whatever target the chosen page needs.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 模块（导航tab、首页宫格、橱窗）
 */
public class Modular implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String modularName = "";
	/** 模块类型，见ModularConfig */
	private int type;
	/** 同一类型下的不同页面 */
	private long showType;
	private String modularIcon = "";
	private String childType = "";
	private String cataCode = "";
	private String linkUrl = "";
	private String albumID = "";

	public Modular(JSONObject json) {
		id = json.optLong("id");
		modularName = json.optString("modularName");
		type = json.optInt("type");
		// A missing "showType" gives 0, which is the key ModularConfig.getClassName falls back to.
		showType = json.optLong("showType");
		modularIcon = json.optString("modularIcon");
		childType = json.optString("childType");
		cataCode = json.optString("cataCode");
		linkUrl = json.optString("linkUrl");
		albumID = json.optString("albumID");
	}

	public long getId() {
		return id;
	}

	public String getModularName() {
		return modularName;
	}

	public int getType() {
		return type;
	}

	public long getShowType() {
		return showType;
	}

	public String getModularIcon() {
		return modularIcon;
	}

	public String getChildType() {
		return childType;
	}

	public String getCataCode() {
		return cataCode;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getAlbumID() {
		return albumID;
	}
}
