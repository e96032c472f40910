/*
 * Fetches one ranking page of this game's players from Bmob and starts their avatar downloads.
 */
package com.fenravo.game.bmob.helper;

import cn.bmob.v3.listener.XListener;

import com.fenravo.game.Global;
import com.fenravo.game.bmob.entity.LoginUser;
import com.fenravo.game.common.image.ImageHolder;
import com.fenravo.game.common.image.LeaderboardManager;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.List;

public class LeaderboardHelper {
	public interface AllLoginUserCallback {
		void callback(boolean result);
	}

	/**
	 * One page of this game's LoginUsers, best score first, kept in ImageHolder under "ranking".
	 * Reports true once their avatar downloads end, false when the query fails.
	 */
	public void executeQueryAllLoginUser(int page, int pageSize, final AllLoginUserCallback callback) {
		// skip is page times pageSize; e.g. page 1 with pageSize 1 skips one row and returns the
		// second-best score.
		LoginUserHelper.find("LoginUser", Collections.singletonMap("gameKey", Global.BMOB_CURR_GAME_KEY), "-score",
				page * pageSize, pageSize, new XListener() {
					@Override
					public void onSuccess(JsonElement data) {
						List<LoginUser> list = LoginUserHelper.users(data);
						// The list is stored before any download starts, so readers of ranking see
						// the players while avatars still load.
						ImageHolder.setObject("ranking", list);
						LeaderboardManager manager = new LeaderboardManager(callback);
						String savePath = Global.GAME_ACTIVITY.getFilesDir().getAbsolutePath();
						boolean loading = false;
						for (LoginUser user : list) {
							if (user.icon != null && !user.icon.isEmpty()) {
								manager.addImageTask(user.icon, savePath);
								loading = true;
							}
						}
						// When no player has an icon the manager gets no tasks, so the callback is
						// called here instead.
						if (!loading) {
							callback.callback(true);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						callback.callback(false);
					}
				});
	}
}
