/*
 * Comment read from a JSON object; createTime is taken with optLong, so a missing or non-numeric
 * value becomes 0.
 */
package com.valleren.industry885.model;

import org.json.JSONObject;

/**
 * 评论
 */
public class Comment {

	private String memberName = "";
	private String content = "";
	private long createTime; // 毫秒

	public Comment(JSONObject json) {
		memberName = json.optString("memberName");
		content = json.optString("content");
		createTime = json.optLong("createTime");
	}

	public String getMemberName() {
		return memberName;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}
}
