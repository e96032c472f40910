package com.fenravo.game.common.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenravo.game.Global;

public class IconRecommendManager extends ImageTaskManager {
	
	@Override
	public void afterProcess(){
		// Runs once the last queued download ends; records when icon images finished loading
		// and marks them loaded.
		SharedPreferences settings = Global.GAME_ACTIVITY.getSharedPreferences("Cocos2dxPrefsFile",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();          
		editor.putLong("iconTime", System.currentTimeMillis());
		editor.putBoolean("iconLoad", true);
		editor.commit();
	}
	
}
