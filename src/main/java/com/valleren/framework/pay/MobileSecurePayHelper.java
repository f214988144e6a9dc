/*
 * Checks whether the payment plugin package is installed and, if not, asks the user whether to
 * install it from an APK bundled in assets. detectMobile_sp returns at once; the install runs
 * later from the dialog button, so false only means payment cannot start now. install copies the
 * asset into the external cache directory and hands that file to the system installer with a VIEW
 * intent for the package-archive type.
 */
package com.valleren.framework.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valleren.framework.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 检测支付宝安全支付插件，未安装时提示用assets中的安装包安装
 */
public class MobileSecurePayHelper {
	private static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	private Activity context;
	private String apkName;

	public MobileSecurePayHelper(Activity context, String apkName) {
		this.context = context;
		this.apkName = apkName;
	}

	/**
	 * 插件已安装返回true；未安装时提示安装并返回false
	 */
	public boolean detectMobile_sp() {
		try {
			context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			new AlertDialog.Builder(context).setTitle("安装提示")
					.setMessage("需要安装支付宝安全支付插件才能付款，是否安装？")
					.setPositiveButton("安装", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							install();
						}
					}).setNegativeButton("取消", null).show();
			return false;
		}
	}

	/**
	 * 把安装包复制到外部缓存目录，交给系统安装
	 */
	private void install() {
		try {
			// The copy takes the asset's name, so a file left from an earlier install is
			// overwritten.
			File apk = new File(context.getExternalCacheDir(), apkName);
			InputStream in = context.getAssets().open(apkName);
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (IOException e) {
			// A missing asset and a failed copy both end with this toast, and no installer is
			// started.
			T.shortT(context, "未找到支付插件安装包");
		}
	}
}
