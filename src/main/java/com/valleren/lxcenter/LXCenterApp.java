/*
 * An Application that keeps a static reference to itself, set in onCreate. It also holds the
 * signed-in accountId and mtName, which LoginHandler sets on login and resets to empty strings on
 * logout.
 */
package com.valleren.lxcenter;

import android.app.Application;

/**
 * 商信模块的Application，崩溃报告读取当前登录的商信账户
 */
public class LXCenterApp extends Application {
	private static LXCenterApp instance;
	private String accountId = "";
	private String mtName = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static LXCenterApp getInstance() {
		return instance;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getMtName() {
		return mtName;
	}

	public void setMtName(String mtName) {
		this.mtName = mtName;
	}
}
