/*
 * Helpers for the shared content provider. uri builds a table address. current reads the info JSON
 * of the first logininfo row marked current=1, and returns null when there is no such row or the
 * stored text is not valid JSON.
 */
package com.valleren.lxcenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录的商信账户：logininfo 中 current=1 的行，其 info 为账户JSON（accountId、mtName……）
 */
public class LXAccount {

	/**
	 * DroidProvider 中某张表的地址
	 */
	public static Uri uri(String table) {
		return Uri.parse("content://com.valleren.industry885/" + table);
	}

	/**
	 * 当前账户的info，没有登录商信时返回null
	 */
	public static JSONObject current(Context context) {
		Cursor c = context.getContentResolver().query(uri("logininfo"), new String[] { "info" },
				"current=?", new String[] { "1" }, null);
		try {
			return c.moveToFirst() ? new JSONObject(c.getString(0)) : null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			c.close();
		}
	}
}
