package com.alipay.android.app;

/**
 * Stand-in for the secure-pay service of the old Alipay plugin (package com.alipay.android.app),
 * which MobileSecurePayer hands the signed order to: every payment answers unpaid (the user
 * cancelled).
 */
public class SecurePayService {
	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	/** Synchronous: call it on a worker thread. */
	public static String pay(String orderInfo) {
		return UNPAID;
	}
}
