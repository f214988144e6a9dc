/*
 * Company entry for the business directory, filled from one JSON object or created empty, with no
 * setters. The constructor copies scalar fields, builds a Goods for each element of goodsList, and
 * keeps coordinates in two forms: doubles and the raw strings.
 */
package com.valleren.industry885.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业黄页中的企业
 */
public class EnterMember implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 企业ID（列表分页游标） */
	private long memberID;
	/** 企业所属会员ID */
	private long userMemberID;
	private int clickCount;
	/**
	 * Initialized here so the list is empty, not null, when the JSON lacks goodsList or the no-arg
	 * constructor is used.
	 */
	private ArrayList<Goods> goodsList = new ArrayList<Goods>();
	private String logo = "";
	private String name = "";
	/** "code,name" */
	private String goodsCataCode = "";
	private String runScope = "";
	private String des = "";
	private String linkMan = "";
	private String mobile = "";
	private String telphone = "";
	private String email = "";
	private String officialWeb = "";
	private String address = "";
	private double lati;
	private double longi;
	private String latitude = "";
	private String longitude = "";

	public EnterMember() {
	}

	public EnterMember(JSONObject json) {
		memberID = json.optLong("memberID");
		userMemberID = json.optLong("userMemberID");
		clickCount = json.optInt("clickCount");
		JSONArray goods = json.optJSONArray("goodsList");
		// The null check sits in the loop condition, so a missing array skips the loop instead of
		// throwing.
		for (int i = 0; goods != null && i < goods.length(); i++) {
			goodsList.add(new Goods(goods.optJSONObject(i)));
		}
		logo = json.optString("logo");
		name = json.optString("name");
		goodsCataCode = json.optString("goodsCataCode");
		runScope = json.optString("runScope");
		des = json.optString("des");
		linkMan = json.optString("linkMan");
		mobile = json.optString("mobile");
		telphone = json.optString("telphone");
		email = json.optString("email");
		officialWeb = json.optString("officialWeb");
		address = json.optString("address");
		// Missing or non-numeric coordinates fall back to 0.
		lati = json.optDouble("lati", 0);
		longi = json.optDouble("longi", 0);
		// The string forms are read independently of lati and longi, so the two pairs can
		// disagree; nothing here converts between them.
		latitude = json.optString("latitude");
		longitude = json.optString("longitude");
	}

	public long getMemberID() {
		return memberID;
	}

	public long getUserMemberID() {
		return userMemberID;
	}

	public int getClickCount() {
		return clickCount;
	}

	/**
	 * Returns the field itself, so changes made by the caller alter this member's list.
	 */
	public ArrayList<Goods> getGoodsList() {
		return goodsList;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getGoodsCataCode() {
		return goodsCataCode;
	}

	public String getRunScope() {
		return runScope;
	}

	public String getDes() {
		return des;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getEmail() {
		return email;
	}

	public String getOfficialWeb() {
		return officialWeb;
	}

	public String getAddress() {
		return address;
	}

	public double getLati() {
		return lati;
	}

	public double getLongi() {
		return longi;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
