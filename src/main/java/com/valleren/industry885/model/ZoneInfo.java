/*
 * Read-only region record holding a zone code and zone name taken from JSON.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 地区
 */
public class ZoneInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String zoneCode = "";
	private String zoneName = "";

	/**
	 * Both values fall back to an empty string when their key is missing.
	 */
	public ZoneInfo(JSONObject json) {
		zoneCode = json.optString("zoneCode");
		zoneName = json.optString("zoneName");
	}

	public String getZoneCode() {
		return zoneCode;
	}

	public String getZoneName() {
		return zoneName;
	}
}
