/*
 * Stand-in for the Tencent QQ sign-in SDK (a sign-in service, not rebuilt): signing in succeeds at
 * once with a newly made token.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private String appId;

	public static Tencent createInstance(String appId, Context context) {
		Tencent tencent = new Tencent();
		tencent.appId = appId;
		return tencent;
	}

	public void logout(Context context) {
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		try {
			listener.onComplete(new JSONObject().put("openid", appId + "-" + UUID.randomUUID())
					.put("access_token", UUID.randomUUID().toString()).put("expires_in", 7776000));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
