/*
 * Per-module-type settings parsed from JSON: a login flag and a map from showType strings to
 * Fragment class names. getClassName looks up a showType and falls back to the "0" entry, so one
 * default class can serve every unlisted showType.
 */
package com.valleren.industry885.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 模块类型的配置：是否需要登录，以及每种showType对应的Fragment类名
 */
public class ModularConfig {

	private int type;
	/** 1 需要登录 */
	private int login;
	private HashMap<String, String> classNames = new HashMap<String, String>();

	public ModularConfig(JSONObject json) {
		type = json.optInt("type");
		login = json.optInt("login");
		JSONObject names = json.optJSONObject("classNames");
		if (names != null) {
			// Copies every key of "classNames" as a string; a missing object leaves the map empty,
			// and then getClassName returns null.
			Iterator<?> keys = names.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				classNames.put(key, names.optString(key));
			}
		}
	}

	public int getType() {
		return type;
	}

	public int getLogin() {
		return login;
	}

	/**
	 * showType对应的类名，没有配置时用"0"的
	 */
	public String getClassName(long showType) {
		// For example, with entries "0" to A and "2" to B, showType 2 returns B, showType 5 falls
		// back to A, and if there is no "0" entry the result is null.
		String name = classNames.get(String.valueOf(showType));
		return name != null ? name : classNames.get("0");
	}
}
