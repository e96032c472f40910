/*
 * Reports success to a leaderboard callback once all of its queued image downloads have ended,
 * even if some of them failed.
 */
package com.fenravo.game.common.image;

import com.fenravo.game.bmob.helper.LeaderboardHelper;

public class LeaderboardManager extends ImageTaskManager {
	LeaderboardHelper.AllLoginUserCallback callback;
	
	public LeaderboardManager(LeaderboardHelper.AllLoginUserCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void afterProcess(){
		this.callback.callback(true);
	}
	
}
