/*
 * News article parsed from one JSON object in its constructor. Plain fields are copied as read,
 * and the two image addresses pass through a helper that substitutes a fixed placeholder when the
 * name is empty. There are no setters, so all state comes from that JSON.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.valleren.framework.util.StrUtil;

/**
 * 新闻文章
 */
public class Article implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 没有图片文件名时图片地址的取值 */
	public static final String NO_PATH = "http://b2c.shop.example/" + null;

	private long id;
	private long memberID;
	/** >0 外部文章 */
	private int searchType;
	private String originURL = "";
	private String title = "";
	private String contentStr = "";
	private String author = "";
	/** 如"2014/05/12 10:30" */
	private String createTime = "";
	private String imgPath = NO_PATH;
	private String adPath = NO_PATH;
	private String adLink = "";
	private String adName = "";

	public Article(JSONObject json) {
		id = json.optLong("id");
		memberID = json.optLong("memberID");
		searchType = json.optInt("searchType");
		originURL = json.optString("originURL");
		title = json.optString("title");
		contentStr = json.optString("contentStr");
		author = json.optString("author");
		createTime = json.optString("createTime");
		imgPath = path(json.optString("imgPath"));
		adPath = path(json.optString("adPath"));
		// Unlike the two image fields, the ad link has no placeholder fallback; an empty value
		// goes straight to the formatter.
		adLink = StrUtil.formatUrlHasHttp(json.optString("adLink"));
		adName = json.optString("adName");
	}

	private static String path(String name) {
		// Example: an empty imgPath yields NO_PATH, while any non-empty name goes through
		// StrUtil.formatUrlHasHttp.
		return StrUtil.isEmpty(name) ? NO_PATH : StrUtil.formatUrlHasHttp(name);
	}

	public long getId() {
		return id;
	}

	public long getMemberID() {
		return memberID;
	}

	public int getSearchType() {
		return searchType;
	}

	public String getOriginURL() {
		return originURL;
	}

	public String getTitle() {
		return title;
	}

	public String getContentStr() {
		return contentStr;
	}

	public String getAuthor() {
		return author;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getImgPath() {
		return imgPath;
	}

	public String getAdPath() {
		return adPath;
	}

	public String getAdLink() {
		return adLink;
	}

	public String getAdName() {
		return adName;
	}
}
