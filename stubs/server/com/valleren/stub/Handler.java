package com.valleren.stub;

/** One endpoint of the server stand-in: returns the response body. */
public interface Handler {
	String handle(Req r) throws Exception;
}
