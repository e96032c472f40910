/*
 * Lazily created singleton that gives the activity shared actions: leaderboard setup and ranking
 * queries, exit and icon recommendation queries, device language detection, the rating dialog and
 * the Bmob user lookup. It reads and writes static fields of Global, so Global.GAME_ACTIVITY must
 * be set before the icon and rating paths run. loadLeaderboard must be called before
 * queryRankingUser, which otherwise ignores the request.
 */
package com.fenravo.game.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.fenravo.game.Global;
import com.fenravo.game.Fenravo;
import com.fenravo.game.bmob.entity.LoginUser;
import com.fenravo.game.bmob.helper.ExitRecommendHelper;
import com.fenravo.game.bmob.helper.IconRecommendHelper;
import com.fenravo.game.bmob.helper.LeaderboardHelper;
import com.fenravo.game.bmob.helper.LoginUserHelper;
import com.fenravo.game.common.entity.enums.LocalLanguage;

import java.util.Locale;

public class FenravoUtil {
	private static FenravoUtil fenravoUtil = null;
	
	/**
	 * Created only by loadLeaderboard and null until then.
	 */
	private LeaderboardHelper leaderboardHelper;
	
	private FenravoUtil(){}
	
	/**
	 * synchronized so that concurrent first calls still share one instance.
	 */
	public static synchronized FenravoUtil getInstace(){
		if(fenravoUtil == null){
			fenravoUtil = new FenravoUtil();
		}
		return fenravoUtil;
	}

	/**
	 * Stores the app key in Global before creating the helper; calling again replaces the helper.
	 */
	public void loadLeaderboard(String appKey) {
		Global.BMOB_CURR_GAME_KEY = appKey;
		leaderboardHelper = new LeaderboardHelper();
	}

	public void loadExitRecommend() {
		ExitRecommendHelper exitHelper = new ExitRecommendHelper();
		exitHelper.executeExitQuery();
	}

	public void loadIconRecommend() {
		IconRecommendHelper iconHelper = new IconRecommendHelper();
		String appId = Global.GAME_ACTIVITY.getPackageName();
		Log.i("Fenravo_Tag", "-------appId="+appId);
		iconHelper.executeIconQuery(appId);
	}

	/**
	 * Maps the default locale to a LocalLanguage. zh with TW or HK gives Chinese_Traditional, and
	 * other zh gives Chinese_Simplified. ja, ko and es map to their own languages, and anything
	 * else, e.g. fr-FR, falls back to English. The result is set on Global and saved under
	 * "language_key".
	 */
	public void loadLanguage(){
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		if(language.equalsIgnoreCase("zh")){
			if(country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk") ){
				Global.LANGUAGE = LocalLanguage.Chinese_Traditional;
			}else{
				Global.LANGUAGE = LocalLanguage.Chinese_Simplified;
			}
		}else if(language.equalsIgnoreCase("ja")){
			Global.LANGUAGE = LocalLanguage.Japanese;
		}else if(language.equalsIgnoreCase("ko")){
			Global.LANGUAGE = LocalLanguage.Korean;
		}else if(language.equalsIgnoreCase("es")){
			Global.LANGUAGE = LocalLanguage.Spanish;
		}else{
			Global.LANGUAGE = LocalLanguage.English;
		}
		SharedPreferences preferences = Global.getPreferences();
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("language_key", Global.LANGUAGE.getLanguage());
		// commit writes synchronously, so the value is stored by the time this method returns.
		edit.commit();
	}

	/**
	 * Builds a rating dialog on Global.GAME_ACTIVITY. Ok opens the store page for this app's
	 * package, and Later only closes the dialog.
	 */
	public void showComment() {
        String pkName = Global.GAME_ACTIVITY.getPackageName();
        final String url = "http://market.android.com/details?id="+pkName;
        Dialog dialog = new AlertDialog.Builder(Global.GAME_ACTIVITY)     
        .setIcon(android.R.drawable.btn_star)     
        .setTitle("Game Comment")
        .setMessage("If you like it,please give us five star!")
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {     
            public void onClick(DialogInterface dialog, int i) {
    			Intent intent = new Intent(Intent.ACTION_VIEW); 
    			intent.setData(Uri.parse(url)); 
    			Global.GAME_ACTIVITY.startActivity(intent);
            	dialog.dismiss();
            }     
        })     
        .setNegativeButton("Later", new DialogInterface.OnClickListener() {     
            public void onClick(DialogInterface dialog, int i) {
            	dialog.dismiss();
            }     
        }).create();
        dialog.show();
	}

	/**
	 * Looks up the user by device id. A null result is ignored, and a found user is saved locally
	 * only when Fenravo.iData is set.
	 */
	public void addBmobUser() {
		String deviceId = Global.getDeviceId();
		LoginUserHelper.executeQueryLoginUser(deviceId, new LoginUserHelper.UserFromBmobCallback() {
			@Override
			public void callback(LoginUser user) {
				if(user == null)return;
				if(Fenravo.iData != null){
					Fenravo.iData.saveDataToLocal(user);
				}
			}
		});
	}

	/**
	 * Without a loaded leaderboard the callback is never invoked, so callers waiting on it get no
	 * answer.
	 */
	public void queryRankingUser(int page, int pageSize, LeaderboardHelper.AllLoginUserCallback callback) {
		if(leaderboardHelper != null){
			leaderboardHelper.executeQueryAllLoginUser(page, pageSize, callback);
		}
	}
}
