/*
 * Purchase request that either comes from a JSON object or is built empty and filled through
 * setters. Only id, memberID, imagePath and cataName lack setters, so those four stay at their
 * defaults unless the JSON constructor supplied them.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 求购信息
 */
public class BuyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String subject = "";
	private String goodsPrice = "";
	private int goodsNumber;
	private String goodsStandard = "";
	private String packList = "";
	private String contact = "";
	private String mobile = "";
	private String tel = "";
	private String memberID = "";
	private String imagePath = "";
	private String cataCode = "";
	private String cataName = "";

	/**
	 * Leaves id and goodsNumber at 0 and every text field as an empty string until setters run.
	 */
	public BuyInfo() {
	}

	public BuyInfo(JSONObject json) {
		id = json.optLong("id");
		subject = json.optString("subject");
		goodsPrice = json.optString("goodsPrice");
		// optInt yields 0 when the key is missing or the value is not numeric, so a missing
		// quantity reads the same as zero.
		goodsNumber = json.optInt("goodsNumber");
		goodsStandard = json.optString("goodsStandard");
		packList = json.optString("packList");
		contact = json.optString("contact");
		mobile = json.optString("mobile");
		tel = json.optString("tel");
		// The member ID is kept as a string here, while Article and EnterMember read their member
		// IDs as longs.
		memberID = json.optString("memberID");
		imagePath = json.optString("imagePath");
		cataCode = json.optString("cataCode");
		cataName = json.optString("cataName");
	}

	public long getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public int getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(int goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	public String getGoodsStandard() {
		return goodsStandard;
	}

	public void setGoodsStandard(String goodsStandard) {
		this.goodsStandard = goodsStandard;
	}

	public String getPackList() {
		return packList;
	}

	public void setPackList(String packList) {
		this.packList = packList;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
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

	public String getMemberID() {
		return memberID;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getCataCode() {
		return cataCode;
	}

	/**
	 * cataCode can be changed but cataName cannot, so after setCataCode the two may no longer
	 * describe the same category.
	 */
	public void setCataCode(String cataCode) {
		this.cataCode = cataCode;
	}

	public String getCataName() {
		return cataName;
	}
}
