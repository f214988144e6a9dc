/*
 * Serializable job posting parsed from server JSON, or built empty and filled through setters.
 * Zone and industry are combined code-and-name strings, salary is a short code, and createTime is
 * a millisecond count held as text. Missing keys become "" or 0.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 招聘信息
 */
public class RecruitingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	/** 发布招聘的企业会员ID */
	private long memberID;
	/** "code,name" */
	private String zoneCode = "";
	/** 行业，"code,name" */
	private String catalogueCode = "";
	private int needNumber;
	private String linkEmail = "";
	/** 毫秒数的字符串 */
	private String createTime = "";
	private String hiringCompany = "";
	/** 职位名称 */
	private String positionCode = "";
	/** 薪资代码"1".."5" */
	private String salary = "";
	private String jobRequire = "";
	private String linkMan = "";
	private String linkTel = "";

	/**
	 * Used to assemble a new posting through setters; id, memberID, createTime and hiringCompany
	 * stay 0 or "" because they have no setters.
	 */
	public RecruitingInfo() {
	}

	public RecruitingInfo(JSONObject json) {
		id = json.optLong("id");
		memberID = json.optLong("memberID");
		zoneCode = json.optString("zoneCode");
		catalogueCode = json.optString("catalogueCode");
		// A missing or non-numeric "needNumber" becomes 0.
		needNumber = json.optInt("needNumber");
		linkEmail = json.optString("linkEmail");
		createTime = json.optString("createTime");
		hiringCompany = json.optString("hiringCompany");
		positionCode = json.optString("positionCode");
		salary = json.optString("salary");
		jobRequire = json.optString("jobRequire");
		linkMan = json.optString("linkMan");
		linkTel = json.optString("linkTel");
	}

	public long getId() {
		return id;
	}

	public long getMemberID() {
		return memberID;
	}

	public String getZoneCode() {
		return zoneCode;
	}

	public void setZoneCode(String zoneCode) {
		this.zoneCode = zoneCode;
	}

	public String getCatalogueCode() {
		return catalogueCode;
	}

	public void setCatalogueCode(String catalogueCode) {
		this.catalogueCode = catalogueCode;
	}

	public int getNeedNumber() {
		return needNumber;
	}

	public void setNeedNumber(int needNumber) {
		this.needNumber = needNumber;
	}

	public String getLinkEmail() {
		return linkEmail;
	}

	public void setLinkEmail(String linkEmail) {
		this.linkEmail = linkEmail;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getHiringCompany() {
		return hiringCompany;
	}

	public String getPositionCode() {
		return positionCode;
	}

	public void setPositionCode(String positionCode) {
		this.positionCode = positionCode;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getJobRequire() {
		return jobRequire;
	}

	public void setJobRequire(String jobRequire) {
		this.jobRequire = jobRequire;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkTel() {
		return linkTel;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}
}
