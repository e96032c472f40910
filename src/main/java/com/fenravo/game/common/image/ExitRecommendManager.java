package com.fenravo.game.common.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenravo.game.Global;

public class ExitRecommendManager extends ImageTaskManager {
	
	@Override
	public void afterProcess(){
		// Runs once the last queued download ends; records when exit images finished loading
		// and marks them loaded.
		SharedPreferences settings = Global.GAME_ACTIVITY.getSharedPreferences("Cocos2dxPrefsFile",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();          
		editor.putLong("exitTime", System.currentTimeMillis());
		editor.putBoolean("exitLoad", true);
		editor.commit();
	}
	
}
