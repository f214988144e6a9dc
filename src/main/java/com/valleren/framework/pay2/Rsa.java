/*
 * Delegates signing to the pay package's Rsa, so both payment flows sign the same way.
 */
package com.valleren.framework.pay2;

/**
 * RSA签名，与旧版支付共用同一实现
 */
public class Rsa {

	public static String sign(String content, String privateKey) {
		return com.valleren.framework.pay.Rsa.sign(content, privateKey);
	}
}
