/*
 * Stand-in for the Weibo sign-in SDK (a sign-in service, not rebuilt): signing in succeeds at once
 * with a newly made token.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
