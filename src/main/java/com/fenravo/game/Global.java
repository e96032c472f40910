/*
 * Static state the game sets at start; getPreferences and getDeviceId both dereference
 * GAME_ACTIVITY, so they need AppActivity.onCreate to have run first.
 */
package com.fenravo.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.fenravo.game.common.entity.enums.LocalLanguage;

public class Global {
	public static Activity GAME_ACTIVITY;
	public static String BMOB_CURR_GAME_KEY;
	public static LocalLanguage LANGUAGE;

	/** the game's preferences, which the C++ side reads */
	public static SharedPreferences getPreferences() {
		return GAME_ACTIVITY.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(GAME_ACTIVITY.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
