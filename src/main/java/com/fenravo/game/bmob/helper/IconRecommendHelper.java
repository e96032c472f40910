/*
 * Fetches recommendation rows from Bmob, downloads each row's image through an ImageTaskManager
 * and records which package each image belongs to. executeIconQuery and ExitRecommendHelper share
 * load, and differ only in class, image field, preference key, excluded package and manager.
 */
package com.fenravo.game.bmob.helper;

import b.AesCipher;

import android.util.Log;

import cn.bmob.v3.listener.XListener;

import com.fenravo.game.Global;
import com.fenravo.game.common.image.IconRecommendManager;
import com.fenravo.game.common.image.ImageTaskManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

public class IconRecommendHelper {
	public void executeIconQuery(String appId) {
		load("IconRecommend", "icon", "icon_key", appId, new IconRecommendManager());
	}

	/**
	 * Downloads the images (field) of class c's rows, appId's own left out, and lists them in
	 * Cocos2dxPrefsFile under key as "packageName-fileName;...".
	 */
	static void load(String c, final String field, final String key, final String appId,
			final ImageTaskManager manager) {
		// No filter, no order, skip 0 and limit 0 ask for every row of the class.
		LoginUserHelper.find(c, Collections.<String, String>emptyMap(), null, 0, 0, new XListener() {
			@Override
			public void onSuccess(JsonElement data) {
				String savePath = Global.GAME_ACTIVITY.getFilesDir().getAbsolutePath();
				StringBuilder list = new StringBuilder();
				for (JsonElement row : data.getAsJsonObject().get("results").getAsJsonArray()) {
					JsonObject recommend = row.getAsJsonObject();
					String packageName = recommend.get("packageName").getAsString();
					if (!packageName.equals(appId)) {
						String url = recommend.get(field).getAsString();
						// Each entry names the file by the md5 of its url, e.g.
						// com.other.game-<md5 of url>, the file name GameTest finds in the files
						// folder.
						list.append(packageName).append("-").append(AesCipher.md5(url)).append(";");
						manager.addImageTask(url, savePath);
					}
				}
				// With no foreign packages nothing is written, so an earlier list stays; otherwise
				// the trailing semicolon is cut off.
				if (list.length() > 0) {
					Global.getPreferences().edit().putString(key, list.substring(0, list.length() - 1)).commit();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.e("Fenravo_Tag", c + ": " + msg);
			}
		});
	}
}
