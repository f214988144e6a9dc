/*
 * Serializable goods (supply) record. It can be built empty and filled through setters, or parsed
 * from a server JSON object. searchType decides how a listing is opened, and searchUrl only
 * matters for the external kind. Text defaults to "" and coordinates default to 0.0, so getters
 * never see a missing key as null.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品（供应信息）
 */
public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	/** 0 本站商品，1 供信商品，2 外部商品（打开searchUrl） */
	private int searchType;
	/**
	 * Link opened for external goods; for the other searchType values it is normally left empty.
	 */
	private String searchUrl = "";
	private String goodsName = "";
	private String goodsCode = "";
	private String cataCode = "";
	private String cataName = "";
	private String excataCode = "";
	/**
	 * Price is kept as the server's text and never parsed to a number here, so formats such as
	 * ranges pass through unchanged.
	 */
	private String goodsPrice = "";
	private String goodsBrief = "";
	/** 多张图片以逗号分隔 */
	private String goodsImg = "";
	private String goodsThumb = "";
	private String goodsDescStr = "";
	private String mobile = "";
	private String tel = "";
	private String phone = "";
	private String memberID = "";
	private double latitude;
	private double longitude;

	/**
	 * Lets callers assemble a goods item field by field through the setters, for example before
	 * sending it.
	 */
	public Goods() {
	}

	public Goods(JSONObject json) {
		id = json.optLong("id");
		searchType = json.optInt("searchType");
		searchUrl = json.optString("searchUrl");
		goodsName = json.optString("goodsName");
		goodsCode = json.optString("goodsCode");
		cataCode = json.optString("cataCode");
		cataName = json.optString("cataName");
		excataCode = json.optString("excataCode");
		goodsPrice = json.optString("goodsPrice");
		goodsBrief = json.optString("goodsBrief");
		goodsImg = json.optString("goodsImg");
		goodsThumb = json.optString("goodsThumb");
		goodsDescStr = json.optString("goodsDescStr");
		mobile = json.optString("mobile");
		tel = json.optString("tel");
		phone = json.optString("phone");
		memberID = json.optString("memberID");
		// optDouble with a default of 0 turns a missing or non-numeric coordinate into 0.0 instead
		// of NaN.
		latitude = json.optDouble("latitude", 0);
		longitude = json.optDouble("longitude", 0);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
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

	public void setExcataCode(String excataCode) {
		this.excataCode = excataCode;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsBrief() {
		return goodsBrief;
	}

	public void setGoodsBrief(String goodsBrief) {
		this.goodsBrief = goodsBrief;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsThumb() {
		return goodsThumb;
	}

	public void setGoodsThumb(String goodsThumb) {
		this.goodsThumb = goodsThumb;
	}

	public String getGoodsDescStr() {
		return goodsDescStr;
	}

	public void setGoodsDescStr(String goodsDescStr) {
		this.goodsDescStr = goodsDescStr;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPhone() {
		return phone;
	}

	public String getMemberID() {
		return memberID;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
