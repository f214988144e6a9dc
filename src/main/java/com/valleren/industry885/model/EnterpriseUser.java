/*
 * Holds a member's enterprise card as a serializable value object. It is filled either through
 * setters after the no-argument constructor or all at once from a server JSON object. Every string
 * field starts as an empty string, so a new instance returns "" rather than null until a setter
 * stores something else. MemberUser builds one of these from its nested "user" object, and
 * enterpriseMemberID is the field that tells whether enterprise data exists.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 会员的企业信息（企业名片）
 */
public class EnterpriseUser implements Serializable {
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/** 企业ID，>0 表示已有企业信息 */
	private long enterpriseMemberID;
	/**
	 * Strings default to empty so that display and serialization code sees "" instead of null for
	 * any value that was never set.
	 */
	private String appId = "";
	private String memberID = "";
	private String name = "";
	private String runScope = "";
	private String productAndService = "";
	private String microBlog = "";
	private String homePage = "";
	private String microMessage = "";
	private String corporation = "";
	private String businessCode = "";
	private String tel = "";
	private String mobile = "";
	private String masterName = "";
	private String email = "";
	private String address = "";
	private String logo = "";
	/** "code,name" */
	private String cataCode = "";
	/** "code,name" */
	private String zoneCode = "";
	private String goodsCataCode = "";

	/**
	 * Leaves enterpriseMemberID at 0, which by that field's rule means no enterprise information
	 * yet; callers fill the text fields through the setters.
	 */
	public EnterpriseUser() {
	}

	/**
	 * Copies each key of the same name. optString and optLong return an empty string or 0 for a
	 * missing key, so a partial JSON object still builds without throwing.
	 */
	public EnterpriseUser(JSONObject json) {
		// A missing or non-numeric "enterpriseMemberID" falls back to 0, so such a card counts as
		// having no enterprise record.
		enterpriseMemberID = json.optLong("enterpriseMemberID");
		appId = json.optString("appId");
		memberID = json.optString("memberID");
		name = json.optString("name");
		runScope = json.optString("runScope");
		productAndService = json.optString("productAndService");
		microBlog = json.optString("microBlog");
		homePage = json.optString("homePage");
		microMessage = json.optString("microMessage");
		corporation = json.optString("corporation");
		businessCode = json.optString("businessCode");
		tel = json.optString("tel");
		mobile = json.optString("mobile");
		masterName = json.optString("masterName");
		email = json.optString("email");
		address = json.optString("address");
		logo = json.optString("logo");
		// The combined code-and-name strings are stored exactly as received; nothing here splits
		// or checks them, so readers of getCataCode and getZoneCode must split on the comma
		// themselves.
		cataCode = json.optString("cataCode");
		zoneCode = json.optString("zoneCode");
		goodsCataCode = json.optString("goodsCataCode");
	}

	public long getEnterpriseMemberID() {
		return enterpriseMemberID;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRunScope() {
		return runScope;
	}

	public void setRunScope(String runScope) {
		this.runScope = runScope;
	}

	public String getProductAndService() {
		return productAndService;
	}

	public void setProductAndService(String productAndService) {
		this.productAndService = productAndService;
	}

	public String getMicroBlog() {
		return microBlog;
	}

	public void setMicroBlog(String microBlog) {
		this.microBlog = microBlog;
	}

	public String getHomePage() {
		return homePage;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public String getMicroMessage() {
		return microMessage;
	}

	public void setMicroMessage(String microMessage) {
		this.microMessage = microMessage;
	}

	public String getCorporation() {
		return corporation;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public String getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMasterName() {
		return masterName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCataCode() {
		return cataCode;
	}

	public void setCataCode(String cataCode) {
		this.cataCode = cataCode;
	}

	public String getZoneCode() {
		return zoneCode;
	}

	public void setZoneCode(String zoneCode) {
		this.zoneCode = zoneCode;
	}

	public String getGoodsCataCode() {
		return goodsCataCode;
	}

	public void setGoodsCataCode(String goodsCataCode) {
		this.goodsCataCode = goodsCataCode;
	}
}
