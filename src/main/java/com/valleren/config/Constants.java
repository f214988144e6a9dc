/*
 * Holds mutable app-wide settings; StrUtil.formatUrlHasHttp puts webDomain directly before
 * relative paths.
 */
package com.valleren.config;

public class Constants {
	/** 后台地址，系统属性industry885.server可改，以/结尾 */
	public static String webDomain = com.valleren.industry885.config.Constants.server();
	/** 为true时崩溃只提示，不发送错误报告 */
	public static boolean isCorder = false;
	public static boolean SENDEXCEPTIONREPORT_SMS = false;
}
