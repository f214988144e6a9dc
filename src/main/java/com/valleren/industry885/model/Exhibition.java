/*
 * Read-only exhibition record built only from a server JSON object. The single constructor copies
 * each key, and the class exposes getters but no setters, so an instance never changes after
 * creation. Missing text keys become empty strings and missing numbers become 0.
 */
package com.valleren.industry885.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 展会
 */
public class Exhibition implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String exName = "";
	private String exCataName = "";
	/** 展馆 */
	private String exStadium = "";
	private String hostUnit = "";
	private String detail = "";
	private String website = "";
	/** 举办周期 */
	private String exTime = "";
	private int exType;
	/** 展出面积 */
	private int exSpace;
	private int preExCount;
	private int preAudiCount;
	/** 以下为毫秒 */
	private long createTime;
	private long openTime;
	private long closeTime;

	/**
	 * A missing "openTime" or "closeTime" leaves 0 milliseconds, which is the epoch itself, rather
	 * than failing construction.
	 */
	public Exhibition(JSONObject json) {
		id = json.optLong("id");
		exName = json.optString("exName");
		exCataName = json.optString("exCataName");
		exStadium = json.optString("exStadium");
		hostUnit = json.optString("hostUnit");
		detail = json.optString("detail");
		website = json.optString("website");
		exTime = json.optString("exTime");
		exType = json.optInt("exType");
		exSpace = json.optInt("exSpace");
		preExCount = json.optInt("preExCount");
		preAudiCount = json.optInt("preAudiCount");
		createTime = json.optLong("createTime");
		openTime = json.optLong("openTime");
		closeTime = json.optLong("closeTime");
	}

	public long getId() {
		return id;
	}

	public String getExName() {
		return exName;
	}

	public String getExCataName() {
		return exCataName;
	}

	public String getExStadium() {
		return exStadium;
	}

	public String getHostUnit() {
		return hostUnit;
	}

	public String getDetail() {
		return detail;
	}

	public String getWebsite() {
		return website;
	}

	public String getExTime() {
		return exTime;
	}

	public int getExType() {
		return exType;
	}

	public int getExSpace() {
		return exSpace;
	}

	public int getPreExCount() {
		return preExCount;
	}

	public int getPreAudiCount() {
		return preAudiCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getOpenTime() {
		return openTime;
	}

	public long getCloseTime() {
		return closeTime;
	}
}
