/*
 * Cuts the signed part out of a plugin result string and verifies it with Rsa.doCheck against the
 * given public key; any exception while cutting is printed and gives false.
 */
package com.valleren.framework.pay;

/**
 * 安全支付插件返回结果及用于验签的支付宝公钥
 */
public class ResultChecker {
	private String content;
	private String publicKey;

	public ResultChecker(String content, String publicKey) {
		this.content = content;
		this.publicKey = publicKey;
	}

	/**
	 * 验证result={...}的签名：&sign_type=之前为签名内容，sign="..."为其签名；验签通过返回true
	 */
	public boolean checkSign() {
		try {
			// e.g. result={a=1&sign_type="RSA"&sign="xyz"} gives signed text a=1 and signature
			// xyz.
			String result = content.substring(content.indexOf("result={") + "result={".length(),
					content.lastIndexOf("}"));
			int signType = result.indexOf("&sign_type=");
			int sign = result.indexOf("&sign=\"") + "&sign=\"".length();
			String signValue = result.substring(sign, result.indexOf("\"", sign));
			return content.contains("result={") && signType >= 0
					&& Rsa.doCheck(result.substring(0, signType), signValue, publicKey);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
