/*
 * Boots the game: onCreate publishes this activity in Global, makes it the native bridge's
 * receiver and GameData the Fenravo data store, starts the FenravoUtil loads, then puts Admob and
 * the recommend banner into the Fenravo ad slots. GameData and the Bmob helpers read
 * Global.GAME_ACTIVITY for preferences, device id and files, so it is set right after
 * super.onCreate, before any of them run.
 */
package com.drarovia.poker;

import android.os.Bundle;
import android.view.Gravity;

import com.alromex.ads.AdmobUtil;
import com.easyndk.classes.AndroidNDKHelper;
import com.fenravo.game.Fenravo;
import com.fenravo.game.Global;
import com.fenravo.game.cocos2dx.FenravoActivity;
import com.fenravo.game.common.FenravoUtil;
import com.fenravo.game.common.ads.IAds;
import com.fenravo.game.common.ads.RecommendBanner;

import java.util.ArrayList;

/**
 * The game's start: registers the studio layer and sets it going.
 */
public class AppActivity extends FenravoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.GAME_ACTIVITY = this;
		AndroidNDKHelper.SetNDKReceiver(this);
		Fenravo.iData = new GameData();

		FenravoUtil util = FenravoUtil.getInstace();
		util.loadLanguage();
		util.loadLeaderboard(getString(R.string.game_key));
		util.loadIconRecommend();
		util.loadExitRecommend();
		util.addBmobUser();

		AdmobUtil admob = AdmobUtil.getInstance();
		admob.init(getString(R.string.admob_test_device), getString(R.string.admob_full_key), true);
		admob.addBannerAds(getString(R.string.admob_banner_key), Gravity.BOTTOM);
		Fenravo.bannerAds = admob;
		Fenravo.fullAdsList = new ArrayList<IAds>();
		// The full-screen list starts with Admob alone; GameTest later swaps in its own list to
		// check rotation.
		Fenravo.fullAdsList.add(admob);

		RecommendBanner banner = RecommendBanner.getInstace();
		banner.showBanner(1000, 1000, R.drawable.more, Gravity.TOP);
		Fenravo.myBannerAds = banner;
	}

	@Override
	protected void onDestroy() {
		AdmobUtil.getInstance().dispose();
		super.onDestroy();
	}
}
