/*
 * Serializable item under a brand that is either an enterprise or a goods listing. The JSON
 * constructor reads the enterprise keys and the goods keys every time, whatever the item is. The
 * group that does not apply stays "" or 0, and showType tells readers which group to use.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 品牌下的一项：showType "0" 为企业（name、logo、userMemberID），"1" 为商品（goods*）
 */
public class GoodsOrMember implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The JSON constructor never reads this field, so it stays "" until setShowType stores "0" or
	 * "1".
	 */
	private String showType = "";
	private long id;
	private long userMemberID;
	private String name = "";
	private String logo = "";
	private int searchType;
	private String searchUrl = "";
	private String goodsName = "";
	private String goodsCode = "";
	private String cataCode = "";
	private String excataCode = "";
	private String goodsPrice = "";
	private String goodsBrief = "";
	private String goodsImg = "";
	private String goodsThumb = "";
	private String goodsDescStr = "";
	private String tel = "";

	/**
	 * Reads every key unconditionally; an enterprise item therefore has empty goods fields, and a
	 * goods item has empty name and logo and a 0 userMemberID.
	 */
	public GoodsOrMember(JSONObject json) {
		id = json.optLong("id");
		userMemberID = json.optLong("userMemberID");
		name = json.optString("name");
		logo = json.optString("logo");
		searchType = json.optInt("searchType");
		searchUrl = json.optString("searchUrl");
		goodsName = json.optString("goodsName");
		goodsCode = json.optString("goodsCode");
		cataCode = json.optString("cataCode");
		excataCode = json.optString("excataCode");
		goodsPrice = json.optString("goodsPrice");
		goodsBrief = json.optString("goodsBrief");
		goodsImg = json.optString("goodsImg");
		goodsThumb = json.optString("goodsThumb");
		goodsDescStr = json.optString("goodsDescStr");
		tel = json.optString("tel");
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public long getId() {
		return id;
	}

	public long getUserMemberID() {
		return userMemberID;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public int getSearchType() {
		return searchType;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public String getCataCode() {
		return cataCode;
	}

	public String getExcataCode() {
		return excataCode;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getGoodsBrief() {
		return goodsBrief;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public String getGoodsThumb() {
		return goodsThumb;
	}

	public String getGoodsDescStr() {
		return goodsDescStr;
	}

	public String getTel() {
		return tel;
	}
}
