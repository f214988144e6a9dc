/*
 * Serializable logged-in member parsed from server JSON. Scalar keys default to 0 or "". An
 * enterprise member also carries a nested EnterpriseUser built from the "user" object.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 登录会员
 */
public class MemberUser implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 会员ID */
	private long id;
	private String name = "";
	private String photo = "";
	/** 1 企业会员，0 普通会员 */
	private int typeID;
	private long snsID;
	/** 商信登录用的json串 */
	private String lianXiMemberJson = "";
	/** 企业信息，普通会员为null */
	private EnterpriseUser user;

	public MemberUser(JSONObject json) {
		id = json.optLong("id");
		name = json.optString("name");
		photo = json.optString("photo");
		typeID = json.optInt("typeID");
		snsID = json.optLong("snsID");
		lianXiMemberJson = json.optString("lianXiMemberJson");
		// optJSONObject returns null when "user" is missing or is not an object, so user stays
		// null and getUser must be null-checked.
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			user = new EnterpriseUser(u);
		}
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public int getTypeID() {
		return typeID;
	}

	public long getSnsID() {
		return snsID;
	}

	public String getLianXiMemberJson() {
		return lianXiMemberJson;
	}

	public EnterpriseUser getUser() {
		return user;
	}
}
