/*
 * Keeps this device's LoginUser in two places: four fields in the Cocos2dx preferences and a row
 * on Bmob. Every upload rebuilds the user from the preferences through local(), then send stamps
 * it with the device id and game key and posts it as class LoginUser. saveOrUpdateDataToBmob
 * creates a row when no objectId is stored and updates otherwise. A successful create writes the
 * new objectId back locally, so the next call updates that same row; failures are only logged.
 */
package com.drarovia.poker;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.listener.XListener;

import com.fenravo.game.Global;
import com.fenravo.game.bmob.entity.LoginUser;
import com.fenravo.game.bmob.helper.LoginUserHelper;
import com.fenravo.game.common.IData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This device's LoginUser, kept in Cocos2dxPrefsFile one key a field, where the C++ side reads it,
 * and in its row on Bmob.
 */
public class GameData implements IData {
	@Override
	public void saveDataToLocal(LoginUser user) {
		Global.getPreferences().edit().putString("objectId", user.objectId).putString("name", user.name)
				.putInt("score", user.score).putString("icon", user.icon).commit();
	}

	@Override
	public void createNewData(final LoginUser user) {
		send("/8/create", user, new Saved() {
			@Override
			public void onSuccess(JsonElement data) {
				user.objectId = data.getAsJsonObject().get("objectId").getAsString();
				saveDataToLocal(user);
			}
		});
	}

	@Override
	public void saveDataToBmob() {
		createNewData(local());
	}

	@Override
	public void updateDataToBmob() {
		send("/8/update", local(), new Saved());
	}

	@Override
	public void saveOrUpdateDataToBmob() {
		// Example: empty preferences give objectId null, TextUtils.isEmpty(null) is true, so a new
		// row is created.
		if (TextUtils.isEmpty(local().objectId)) {
			saveDataToBmob();
		} else {
			updateDataToBmob();
		}
	}

	private LoginUser local() {
		SharedPreferences preferences = Global.getPreferences();
		LoginUser user = new LoginUser();
		user.objectId = preferences.getString("objectId", null);
		user.name = preferences.getString("name", null);
		user.score = preferences.getInt("score", 0);
		user.icon = preferences.getString("icon", null);
		return user;
	}

	private void send(String url, LoginUser user, XListener listener) {
		// deviceId and gameKey are never stored locally; they are filled in here on every create
		// and update.
		user.deviceId = Global.getDeviceId();
		user.gameKey = Global.BMOB_CURR_GAME_KEY;
		try {
			LoginUserHelper.send(url, new JSONObject().put("c", "LoginUser").put("objectId", user.objectId)
					.put("data", new JSONObject(new Gson().toJson(user))), listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static class Saved implements XListener {
		@Override
		public void onSuccess(JsonElement data) {
		}

		@Override
		public void onFailure(int code, String msg) {
			Log.e("GameData", code + " " + msg);
		}
	}
}
