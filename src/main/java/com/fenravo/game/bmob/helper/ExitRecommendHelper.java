/*
 * Loads exit recommendations: ExitRecommend rows' image field, listed under exit_key, this app's
 * own package left out.
 */
package com.fenravo.game.bmob.helper;

import com.fenravo.game.Global;
import com.fenravo.game.common.image.ExitRecommendManager;

public class ExitRecommendHelper {
	public void executeExitQuery() {
		IconRecommendHelper.load("ExitRecommend", "image", "exit_key", Global.GAME_ACTIVITY.getPackageName(),
				new ExitRecommendManager());
	}
}
