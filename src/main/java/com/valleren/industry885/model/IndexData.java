/*
 * Parses the home page payload into lists of Modular and Advert objects and one share URL. The
 * private helper modulars turns each module array into a list, and the advert loops follow the
 * same pattern. A missing array key yields an empty list rather than null, so callers can iterate
 * every list without null checks.
 */
package com.valleren.industry885.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valleren.framework.util.StrUtil;

/**
 * 首页数据：导航、首页模块、橱窗模块、广告
 */
public class IndexData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Modular> navList;
	private ArrayList<Modular> modularList;
	private ArrayList<Modular> windowModulars;
	private ArrayList<Advert> adList = new ArrayList<Advert>();
	private ArrayList<Advert> subAdList = new ArrayList<Advert>();
	private String apkUrl = "";

	public IndexData(JSONObject json) {
		navList = modulars(json.optJSONArray("navList"));
		modularList = modulars(json.optJSONArray("modularList"));
		windowModulars = modulars(json.optJSONArray("windowModulars"));
		JSONArray ads = json.optJSONArray("adList");
		// The null check sits in the loop condition, so a missing "adList" runs zero iterations
		// and the list stays empty.
		for (int i = 0; ads != null && i < ads.length(); i++) {
			adList.add(new Advert(ads.optJSONObject(i)));
		}
		ads = json.optJSONArray("subAdList");
		for (int i = 0; ads != null && i < ads.length(); i++) {
			subAdList.add(new Advert(ads.optJSONObject(i)));
		}
		// 分享用的下载地址，相对路径补上服务器地址
		apkUrl = StrUtil.formatUrlHasHttp(json.optString("apkUrl"));
	}

	/**
	 * Returns a new list even when the array is null, so the three module fields are never null
	 * after construction.
	 */
	private static ArrayList<Modular> modulars(JSONArray array) {
		ArrayList<Modular> list = new ArrayList<Modular>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new Modular(array.optJSONObject(i)));
		}
		return list;
	}

	public ArrayList<Modular> getNavList() {
		return navList;
	}

	public ArrayList<Modular> getModularList() {
		return modularList;
	}

	public ArrayList<Modular> getWindowModulars() {
		return windowModulars;
	}

	public ArrayList<Advert> getAdList() {
		return adList;
	}

	public ArrayList<Advert> getSubAdList() {
		return subAdList;
	}

	public String getApkUrl() {
		return apkUrl;
	}
}
