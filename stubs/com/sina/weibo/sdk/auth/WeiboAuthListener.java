/*
 * Stand-in for the Weibo sign-in SDK (a sign-in service, not rebuilt): signing in succeeds at once
 * with a newly made token.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
