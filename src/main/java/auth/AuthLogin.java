/*
 * Starts a third-party login by passing authData and listener to a new BmobManager's otherLogin.
 */
package auth;

import android.content.Context;

import c.BmobManager;

import cn.bmob.v3.listener.OtherLoginListener;

import org.json.JSONObject;

public class AuthLogin {
	public void login(Context context, JSONObject authData, OtherLoginListener listener) {
		new BmobManager().otherLogin(context, authData, listener);
	}
}
