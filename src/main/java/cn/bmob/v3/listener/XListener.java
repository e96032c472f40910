/*
 * Callback for API calls: the reply's data as Gson JSON, or failure.
 */
package cn.bmob.v3.listener;

import com.google.gson.JsonElement;

public interface XListener {
	void onSuccess(JsonElement data);

	void onFailure(int code, String msg);
}
