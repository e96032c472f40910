/*
 * Sends account and push requests to the API. Each method puts its arguments into a fresh params
 * JSON object and wraps it in a map under "params". It then builds an ApiRequest with the "api"
 * prefix and a relative path, so the stored base address is used, and sends it through the
 * RequestManager singleton. An anonymous XListener maps the generic result onto the caller's own
 * listener. The static fields are shared by all instances and overwritten by every call, so they
 * hold only the latest request.
 */
package c;

import a.ApiRequest;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.OtherLoginListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.ResetPasswordListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;

import com.android.volley.Request;
import com.google.gson.JsonElement;

import util.Logger;
import util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BmobManager {
	private static ApiRequest apiRequest;
	private static RequestManager requestCommand;
	private static JSONObject params;

	/**
	 * email verify: 校验邮箱
	 */
	public final void requestEmailVerify(final Context context, String email,
			final EmailVerifyListener listener) {
		try {
			// A JSONException is only printed; the request is still sent with whatever fields were
			// added.
			params = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("email", email);
			params.put("data", data);
			params.put("c", "_User");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params", params);
		apiRequest = new ApiRequest(context, Request.Method.POST, "api",
				"/8/email_verify", map);

		requestCommand = RequestManager.getInstance(context);
		requestCommand.send(apiRequest, new XListener() {

			@Override
			public void onFailure(int code, String e) {
				listener.onFailure(code, e);
			}

			@Override
			public void onSuccess(JsonElement data) {
				// The response body is dropped, so success carries no data to the caller.
				listener.onSuccess();
			}
		});
	}

	/**
	 * reset password: 重置密码
	 */
	public final void resetPassword(final Context context, String email,
			final ResetPasswordListener listener) {
		try {
			params = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("email", email);
			params.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params", params);
		apiRequest = new ApiRequest(context, Request.Method.POST, "api", "/8/reset",
				map);

		requestCommand = RequestManager.getInstance(context);
		requestCommand.send(apiRequest, new XListener() {

			@Override
			public void onFailure(int code, String e) {
				listener.onFailure(code, e);
			}

			@Override
			public void onSuccess(JsonElement data) {
				listener.onSuccess();
			}
		});
	}

	/**
	 * get timestamp: 获取服务器时间
	 */
	public final void getTimestamp(final Context context,
			final XListener listener) {
		// Sent with no fields of its own. ApiRequest still adds the shared client fields and a
		// timestamp, because this relative path does not match the excluded absolute URLs.
		params = new JSONObject();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params", params);
		apiRequest = new ApiRequest(context, Request.Method.POST, "api",
				"/8/timestamp", map);

		requestCommand = RequestManager.getInstance(context);
		requestCommand.send(apiRequest, new XListener() {

			@Override
			public void onFailure(int code, String e) {
				listener.onFailure(code, e);
			}

			@Override
			public void onSuccess(JsonElement data) {
				// Only the "S" member of the response object reaches the caller, so a response
				// without it passes null.
				listener.onSuccess(data.getAsJsonObject().get("S"));
			}
		});
	}

	/**
	 * push : 推送消息
	 */
	public final void pushMessage(final Context context, String alert,
			JSONObject where, final PushListener listener) {
		try {
			// The body is nested twice: params.data holds {"data": {"alert": alert}}, plus "where"
			// only when a query is given.
			params = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("alert", alert);
			JSONObject dataObj = new JSONObject();
			dataObj.put("data", data);
			if (where != null) {
				dataObj.put("where", where);
			}
			params.put("data", dataObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params", params);
		apiRequest = new ApiRequest(context, Request.Method.POST, "api", "/8/push", map);

		requestCommand = RequestManager.getInstance(context);
		requestCommand.send(apiRequest, new XListener() {

			@Override
			public void onFailure(int code, String e) {
				// The listener is optional here; without one, a failure is only logged and a
				// success is silent.
				if (listener != null) {
					listener.onFailure(code, e);
				} else {
					Log.e("BmobPush", "Push Message Error: " + e);
				}

			}

			@Override
			public void onSuccess(JsonElement data) {
				if (listener != null) {
					listener.onSuccess();
				}

			}
		});
	}

	/**
	 * Sends the same request as pushMessage, except that the caller supplies the whole inner data
	 * object instead of just an alert text.
	 */
	public final void pushWithQuery(final Context context, JSONObject data,
			JSONObject where, final PushListener listener) {
		try {
			params = new JSONObject();
			JSONObject dataObj = new JSONObject();
			dataObj.put("data", data);
			if (where != null) {
				dataObj.put("where", where);
			}
			params.put("data", dataObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params", params);
		apiRequest = new ApiRequest(context, Request.Method.POST, "api", "/8/push", map);

		requestCommand = RequestManager.getInstance(context);
		requestCommand.send(apiRequest, new XListener() {

			@Override
			public void onFailure(int code, String e) {
				if (listener != null) {
					listener.onFailure(code, e);
				} else {
					Log.e("BmobPush", "Push Message Error: " + e);
				}

			}

			@Override
			public void onSuccess(JsonElement result) {
				if (listener != null) {
					listener.onSuccess();
				}

			}
		});

	}

	public final void otherLogin(final Context context,
			final JSONObject authData, final OtherLoginListener listener) {
		Logger.log("otherLogin：" + authData.toString());
		try {
			params = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("authData", authData);
			params.put("data", data);
			params.put("c", "_User");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params", params);
		apiRequest = new ApiRequest(context, Request.Method.POST, "api",
				"/8/login_or_signup", map);

		requestCommand = RequestManager.getInstance(context);
		requestCommand.send(apiRequest, new XListener() {

			@Override
			public void onFailure(int code, String e) {
				Logger.log("onFailure：" + e);
				listener.onFailure(code, e);
			}

			@Override
			public void onSuccess(JsonElement data) {
				// Saves the whole response under "user" and its sessionToken separately.
				// ApiRequest reads that token for later update, delete, find and push calls.
				new PrefsUtil(context).putValue("user",data.toString());
				new PrefsUtil(context).putValue("sessionToken", data.getAsJsonObject().get("sessionToken").getAsString());
				// The listener gets the original authData, not the server response.
				listener.onSuccess(authData);
			}
		});
	}
}
