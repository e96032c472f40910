/*
 * Callback for a third-party login: auth data, failure, or cancel.
 */
package cn.bmob.v3.listener;

import org.json.JSONObject;

public interface OtherLoginListener {
	void onSuccess(JSONObject authData);

	void onFailure(int code, String msg);

	void onCancel();
}
