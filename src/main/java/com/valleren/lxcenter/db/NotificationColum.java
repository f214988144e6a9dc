/*
 * Column names for the original-message fields of tnotification. DBManager joins them into its
 * CREATE TABLE, so the schema and any query that uses these constants stay in step.
 */
package com.valleren.lxcenter.db;

/**
 * 通知表tnotification中原始消息的列名
 */
public class NotificationColum {
	public static final String ORIGINALCONTENT = "originalcontent";
	public static final String ORIGINALCREATETIME = "originalcreatetime";
	public static final String ORIGINALFILE = "originalfile";
	public static final String ORIGINALFILENAME = "originalfilename";
	public static final String ORIGINALFILETYPE = "originalfiletype";
	public static final String ORIGINALIMG = "originalimg";
	public static final String ORIGINALSMALLIMG = "originalsmallimg";
}
