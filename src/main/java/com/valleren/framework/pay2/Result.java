/*
 * Pulls the resultStatus and memo sections out of a raw payment result; getResultStr shows memo
 * when it has text and otherwise the status code.
 */
package com.valleren.framework.pay2;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}
 */
public class Result {

	private String resultStatus;
	private String memo;

	public Result(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
	}

	private String getValue(String raw, String key) {
		int start = raw.indexOf(key + "={");
		if (start < 0) {
			return "";
		}
		// Skips the key and the ={ after it, e.g. key memo found at index 0 gives start 6.
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		// The last section has no trailing ;, so the last } ends it; a missing section gives an
		// empty string, never null.
		if (end < 0) {
			end = raw.lastIndexOf("}");
		}
		return end < start ? "" : raw.substring(start, end);
	}

	/**
	 * 9000 为支付成功
	 */
	public boolean isPaymentSuccess() {
		return "9000".equals(resultStatus);
	}

	public String getResultStr() {
		return memo.length() > 0 ? memo : "支付结果：" + resultStatus;
	}
}
