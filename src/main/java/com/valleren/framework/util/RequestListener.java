/*
 * Callback for a request's three outcomes: a response body, an I/O failure or a TixaException.
 */
package com.valleren.framework.util;

import java.io.IOException;

/**
 * 网络请求回调，在请求线程中执行
 */
public interface RequestListener {

	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(TixaException e);
}
