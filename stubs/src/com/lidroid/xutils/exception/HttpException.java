/*
 * Stand-in for xUtils 2's HttpException: a request that got no answer.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable cause) {
		super(cause);
	}
}
