package com.fenravo.game;

import com.fenravo.game.common.IData;
import com.fenravo.game.common.ads.IAds;

import java.util.List;

/**
 * The providers the game registers at its start.
 */
public class Fenravo {
	/**
	 * Filled by AppActivity.onCreate, except appWallAds and otherAds; each is null until set.
	 */
	public static List<IAds> fullAdsList;
	public static IAds myBannerAds;
	public static IAds bannerAds;
	public static IAds appWallAds;
	public static IAds otherAds;
	public static IData iData;
}
