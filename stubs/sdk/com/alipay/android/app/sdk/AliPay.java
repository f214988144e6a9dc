package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay SDK's AliPay (the vendor jar is not available, and billing can't be
 * reached from here): every payment answers unpaid (the user cancelled).
 */
public class AliPay {
	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	public AliPay(Activity activity, Handler handler) {
	}

	/** Synchronous, like the SDK: call it on a worker thread. */
	public String pay(String orderInfo) {
		return UNPAID;
	}
}
