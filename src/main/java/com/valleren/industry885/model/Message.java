/*
 * Serializable in-site message, built either locally through setters or from a stored or received
 * JSON object. readStatus tracks read state, and createTime is in milliseconds. Every field has a
 * setter, so a message can be fully rebuilt by hand.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 站内消息。id为本地库中的行号，originalId为服务器上的消息ID（-1为系统消息）
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private long originalId;
	private String title = "";
	private String content = "";
	/** 毫秒 */
	private long createTime;
	/** 0 未读，1 已读 */
	private int readStatus;

	/**
	 * Stamps the current time in milliseconds, so a message created locally is dated at
	 * construction unless setCreateTime overrides it.
	 */
	public Message() {
		createTime = System.currentTimeMillis();
	}

	/**
	 * A missing "readStatus" gives 0, so a message parsed without that key counts as unread.
	 */
	public Message(JSONObject json) {
		id = json.optLong("id");
		originalId = json.optLong("originalId");
		title = json.optString("title");
		content = json.optString("content");
		createTime = json.optLong("createTime");
		readStatus = json.optInt("readStatus");
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getOriginalId() {
		return originalId;
	}

	public void setOriginalId(long originalId) {
		this.originalId = originalId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
}
