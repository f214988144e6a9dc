/*
 * Shared settings: local storage folders all built under one root on external storage, empty
 * prefilled login values, the bottom-navigation icon table, and the server base address.
 */
package com.valleren.industry885.config;

import android.os.Environment;

import com.valleren.industry885.R;

/**
 * 公共配置
 */
public class Constants {
	/**
	 * Evaluated once when the class loads, so every directory constant below is fixed to the
	 * storage path found at that moment.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath()
			+ "/Tixaapp/";
	/** 列表缓存目录 */
	public static final String CACHE_DIR = ROOT + "cache/";
	/** 图片缓存、头像目录 */
	public static final String IMG_DIR = ROOT + "images/";
	/** 消息缓存 */
	public static final String MSGPATH = ROOT + "message/";
	/** 登录框预填的账号密码，发布版为空 */
	public static final String TESTNAME = "";
	public static final String TESTPASSWORD = "";
	/** 底部导航图标，按模块类型(type-1)取 */
	public static final int[] nav_images = { R.drawable.nav_home,
			R.drawable.nav_company,
			R.drawable.nav_supply,
			R.drawable.nav_sort,
			R.drawable.nav_demand,
			R.drawable.nav_map,
			R.drawable.nav_more,
			R.drawable.nav_user,
			R.drawable.nav_message,
			R.drawable.nav_web,
			R.drawable.nav_secondhand,
			R.drawable.nav_shake,
			R.drawable.nav_photo,
			R.drawable.nav_enter,
			R.drawable.nav_window,
			R.drawable.nav_news,
			R.drawable.nav_brand,
			R.drawable.nav_supply2,
			R.drawable.nav_trade,
			R.drawable.nav_job };

	/** 后台地址，系统属性industry885.server可改，以/结尾 */
	public static String server() {
		// The property is read on every call, so a value set after startup still applies; when it
		// is absent the built-in default is returned.
		return System.getProperty("industry885.server", "http://shop.vendor.example/");
	}
}
