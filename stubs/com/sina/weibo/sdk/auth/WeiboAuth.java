/*
 * Stand-in for the Weibo sign-in SDK (a sign-in service, not rebuilt): signing in succeeds at once
 * with a newly made token.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())));
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "7776000");
		listener.onComplete(values);
	}
}
