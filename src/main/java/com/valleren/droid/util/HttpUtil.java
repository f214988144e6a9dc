/*
 * Sends a blocking form-encoded POST through HttpURLConnection and reads the whole response as
 * UTF-8 text. Any exception is logged through LoggerUtil and returns null, so callers must run it
 * off the main thread and check for null.
 */
package com.valleren.droid.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpUtil {

	/**
	 * 同步表单POST，返回响应内容，失败时返回null
	 */
	public static String doPost(Context context, String url, List<BasicNameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (BasicNameValuePair p : params) {
				if (body.length() > 0)
					body.append('&');
				// Name and value are URL-encoded separately and pairs are joined by &, e.g. a=1
				// and b="x y" give a=1&b=x+y.
				body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1; an error status of 400 or above
			// makes getInputStream throw, which ends in the catch.
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			LoggerUtil.log("HttpUtil", "post failed: " + e);
			return null;
		}
	}
}
