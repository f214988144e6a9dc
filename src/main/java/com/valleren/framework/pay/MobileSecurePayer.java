/*
 * Runs the plugin's blocking pay call on a new thread and posts its result string to the handler;
 * pay returns true at once, before payment finishes, whatever happens later.
 */
package com.valleren.framework.pay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.SecurePayService;

/**
 * 把签好名的订单交给安全支付插件；结果以 msg.what=what、msg.obj=结果串 送回handler
 */
public class MobileSecurePayer {

	public boolean pay(final String orderInfo, final Handler handler, final int what,
			Activity activity) {
		new Thread() {
			@Override
			public void run() {
				String result = SecurePayService.pay(orderInfo);
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}.start();
		return true;
	}
}
