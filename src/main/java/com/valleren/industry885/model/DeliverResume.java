/*
 * Runs the parent constructor on the outer JSON, then reads the nested info object as a separate
 * RecruitingInfo.
 */
package com.valleren.industry885.model;

import org.json.JSONObject;

/**
 * 简历投递记录。自身的id（分页游标）和createTime是投递的，info是所投的招聘
 */
public class DeliverResume extends RecruitingInfo {
	private static final long serialVersionUID = 1L;

	/** 投递记录ID */
	private int selfID;
	private RecruitingInfo info;

	public DeliverResume(JSONObject json) {
		super(json);
		selfID = json.optInt("selfID");
		JSONObject o = json.optJSONObject("info");
		// A missing info object is replaced by an empty one, so getInfo never returns null.
		info = new RecruitingInfo(o != null ? o : new JSONObject());
	}

	public int getSelfID() {
		return selfID;
	}

	public RecruitingInfo getInfo() {
		return info;
	}
}
