/*
 * Records a login in the logininfo table through the content provider and copies the account into
 * LXCenterApp. Logout deletes the current row and clears those fields. Only one row should carry
 * current=1, and that is the row LXAccount.current reads.
 */
package com.valleren.lxcenter.login;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.valleren.lxcenter.LXAccount;
import com.valleren.lxcenter.LXCenterApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商信登录：在logininfo表中记下当前登录的账户
 */
public class LoginHandler {
	private static final Uri LOGININFO_URI = LXAccount.uri("logininfo");

	/**
	 * 写入当前登录记录，其他记录不再是当前
	 * 
	 * @param info
	 *            商信账户json（accountId、mtName）
	 * @param authType
	 *            登录方式，0：普通登录
	 */
	public static void loginDB(Context context, String account, String pwd, String info, int authType)
			throws JSONException {
		// Parsing first means a malformed info string throws JSONException before any row changes.
		JSONObject json = new JSONObject(info);
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("current", 0);
		// Clearing every current flag before writing keeps a single current row, so switching from
		// account A to B leaves only B at 1.
		resolver.update(LOGININFO_URI, values, "current=?", new String[] { "1" });
		values = new ContentValues();
		values.put("username", account);
		values.put("password", pwd);
		values.put("info", info);
		values.put("current", 1);
		values.put("authType", authType);
		// 同一账户只留一条
		if (resolver.update(LOGININFO_URI, values, "username=?", new String[] { account }) == 0) {
			resolver.insert(LOGININFO_URI, values);
		}
		LXCenterApp app = LXCenterApp.getInstance();
		app.setAccountId(json.optString("accountId"));
		app.setMtName(json.optString("mtName"));
	}

	/**
	 * 注销：删除当前登录记录
	 */
	public static void logout(Activity context) {
		// The row is deleted, not just unflagged, so the next login with that account inserts it
		// again.
		context.getContentResolver().delete(LOGININFO_URI, "current=?", new String[] { "1" });
		LXCenterApp app = LXCenterApp.getInstance();
		app.setAccountId("");
		app.setMtName("");
	}
}
