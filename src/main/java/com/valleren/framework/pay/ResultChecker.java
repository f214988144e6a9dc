package com.valleren.framework.pay;

/**
 * 安全支付插件返回结果及用于验签的支付宝公钥
 */
public class ResultChecker {

	public ResultChecker(String content, String publicKey) {
	}
}
