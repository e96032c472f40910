package com.fenravo.game.bmob.helper;

import a.ApiRequest;

import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;

import com.android.volley.Request;
import com.fenravo.game.Global;
import com.fenravo.game.bmob.entity.LoginUser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserHelper {
	public interface UserFromBmobCallback {
		void callback(LoginUser user);
	}

	/**
	 * This device's LoginUser for this game, or null when it has none or the query fails.
	 */
	public static void executeQueryLoginUser(String deviceId, final UserFromBmobCallback callback) {
		Map<String, String> where = new HashMap<String, String>();
		where.put("deviceId", deviceId);
		where.put("gameKey", Global.BMOB_CURR_GAME_KEY);
		// Limit 1: only the first match is used.
		find("LoginUser", where, null, 0, 1, new XListener() {
			@Override
			public void onSuccess(JsonElement data) {
				List<LoginUser> users = users(data);
				callback.callback(users.isEmpty() ? null : users.get(0));
			}

			@Override
			public void onFailure(int code, String msg) {
				callback.callback(null);
			}
		});
	}

	static List<LoginUser> users(JsonElement data) {
		// Arrays.asList gives a fixed-size list backed by the parsed array.
		return Arrays.asList(new Gson().fromJson(data.getAsJsonObject().get("results"), LoginUser[].class));
	}

	/**
	 * Rows of class c whose fields equal where's, sorted by order ("-" for descending), from skip
	 * on, at most limit of them (0: all).
	 */
	static void find(String c, Map<String, String> where, String order, int skip, int limit, XListener listener) {
		try {
			// JSONObject.put drops a null order, so an unsorted find sends no order key.
			JSONObject data = new JSONObject().put("where", new JSONObject(where)).put("order", order)
					.put("skip", skip).put("limit", limit);
			send("/8/find", new JSONObject().put("c", c).put("data", data), listener);
		} catch (JSONException e) {
			// When building the JSON fails, the listener is never called.
			e.printStackTrace();
		}
	}

	/**
	 * Sends params to the Bmob api url, as the game's activity.
	 */
	public static void send(String url, JSONObject params, XListener listener) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params", params);
		// Goes through the RequestManager singleton, so answers arrive on the main thread.
		RequestManager.getInstance(Global.GAME_ACTIVITY).send(new ApiRequest(Global.GAME_ACTIVITY, Request.Method.POST, "api", url, map), listener);
	}
}
