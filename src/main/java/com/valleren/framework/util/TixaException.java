/*
 * Checked exception that carries the HTTP status code along with the message, read back through
 * getStatusCode.
 */
package com.valleren.framework.util;

/**
 * 服务器返回非200状态时的异常
 */
public class TixaException extends Exception {
	private static final long serialVersionUID = 1L;
	private int statusCode;

	public TixaException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
