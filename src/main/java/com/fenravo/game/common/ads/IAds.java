/*
 * Ad-provider contract for banner visibility, full-screen, app-wall and other ads, with an untyped
 * result callback.
 */
package com.fenravo.game.common.ads;

public interface IAds {
	void setBannerVisible(boolean b);
	void showFullScreen();
	void showAppWall();
	void showOtherAds();
	void showOtherAds(IAdsCallback iadsCallback, String... args);

	public interface IAdsCallback{
		void callback(Object obj);
	}
}
