/*
 * Serializable bundle of display strings for a newly published job posting. It has only a default
 * constructor and setters, and every field starts as "" so that a partly filled instance still
 * shows empty text rather than null.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

/**
 * 新发布的招聘（随广播传给招聘详情页显示），各项均为显示用文字
 */
public class RecruitInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String industry = "";
	private String zoon = "";
	/**
	 * Head count kept as text for display, unlike RecruitingInfo, which stores it as an int.
	 */
	private String needNum = "";
	private String position = "";
	private String salary = "";
	private String jobRequire = "";
	private String linkMan = "";
	private String phone = "";
	private String email = "";

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getZoon() {
		return zoon;
	}

	public void setZoon(String zoon) {
		this.zoon = zoon;
	}

	public String getNeedNum() {
		return needNum;
	}

	public void setNeedNum(String needNum) {
		this.needNum = needNum;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
