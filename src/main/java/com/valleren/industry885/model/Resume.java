/*
 * Carries a talent's résumé record: name, sex, age, education, phone, email and work-experience
 * text. It is built either empty and filled through setters, or read in one step from a JSON
 * object whose keys match the field names. The id can only come from JSON.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 简历
 */
public class Resume implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Has no setter, so it stays 0 for objects made with the no-argument constructor and keeps its
	 * JSON value otherwise.
	 */
	private long id;
	/**
	 * The text fields start as empty strings, so an object from the no-argument constructor
	 * returns "" rather than null until a setter changes it.
	 */
	private String talentName = "";
	private String sex = "";
	private int age;
	private String education = "";
	private String phone = "";
	private String email = "";
	/** 工作经历 */
	private String experience = "";

	public Resume() {
	}

	/**
	 * Every field is read with an opt method, so a missing key gives 0 for id and age and an empty
	 * string for the text fields, and the constructor does not throw.
	 */
	public Resume(JSONObject json) {
		id = json.optLong("id");
		talentName = json.optString("talentName");
		sex = json.optString("sex");
		age = json.optInt("age");
		education = json.optString("education");
		phone = json.optString("phone");
		email = json.optString("email");
		experience = json.optString("experience");
	}

	public long getId() {
		return id;
	}

	public String getTalentName() {
		return talentName;
	}

	public void setTalentName(String talentName) {
		this.talentName = talentName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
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

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}
}
