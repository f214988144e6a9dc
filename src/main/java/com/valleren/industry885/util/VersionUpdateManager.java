/*
 * Asks the server for the latest version record and compares its versionCode with the installed
 * one, offering a download dialog when the server's code is higher. The network callback only
 * posts to handler. Message 1 carries the parsed version JSONObject, and message 2 marks any IO,
 * server or parse failure. handleMessage does all UI work, and isManual decides whether the
 * up-to-date and failure results are also announced.
 */
package com.valleren.industry885.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.valleren.analysis.CommonUtil;
import com.valleren.framework.util.RequestListener;
import com.valleren.framework.util.StrUtil;
import com.valleren.framework.util.T;
import com.valleren.framework.util.TixaException;
import com.valleren.industry885.IndustryApplication;
import com.valleren.industry885.R;
import com.valleren.industry885.api.HttpApi;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 版本检查：有新版本时提示下载
 */
public class VersionUpdateManager {
	private FragmentActivity context;
	/** 手动检查时，已是最新版本或检查失败也要提示 */
	private boolean isManual;

	public VersionUpdateManager(FragmentActivity context) {
		this(context, true);
	}

	public VersionUpdateManager(FragmentActivity context, boolean isManual) {
		this.context = context;
		this.isManual = isManual;
	}

	/**
	 * Any exception while reading the "version" object, including a missing key, is turned into
	 * message 2, the same as a network failure.
	 */
	public void checkUpdate() {
		new HttpApi(IndustryApplication.getInstance().getAppID())
				.checkVersion(new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onError(TixaException e) {
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onComplete(String result) {
						try {
							JSONObject version = new JSONObject(result).getJSONObject("version");
							handler.obtainMessage(1, version).sendToTarget();
						} catch (Exception e) {
							handler.sendEmptyMessage(2);
						}
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has started finishing are dropped, so no
			// toast or dialog opens on a closing screen.
			if (context.isFinishing())
				return;
			if (msg.what == 1) {
				JSONObject version = (JSONObject) msg.obj;
				// optInt gives 0 when versionCode is absent, so such a record is not newer than
				// any installed code of 0 or more. A server code of 12 against an installed 11
				// shows the dialog.
				if (version.optInt("versionCode") > CommonUtil.getVersionCode(context)) {
					showDialog(version);
				} else if (isManual) {
					T.shortT(context, "当前已是最新版本");
				}
			} else if (isManual) {
				T.shortT(context, context.getString(R.string.nonetwork));
			}
		}
	};

	private void showDialog(JSONObject version) {
		// The download is handed to whatever app handles ACTION_VIEW for the normalized URL. The
		// negative button has no listener, so it only dismisses the dialog.
		final String url = StrUtil.formatUrlHasHttp(version.optString("apkUrl"));
		new AlertDialog.Builder(context).setTitle("发现新版本 " + version.optString("versionName"))
				.setMessage(version.optString("desc"))
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
