/*
 * Manages one banner and one interstitial ad for the game activity through a lazily created
 * singleton. init creates and loads the interstitial and stores the test device that addBannerAds
 * also uses, so it should run first. showFullScreen and setBannerVisible never touch the views
 * directly. They post messages to an AdmobHandler, which applies them on the looper of the thread
 * that first created the singleton.
 */
package com.alromex.ads;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenravo.game.Global;
import com.fenravo.game.common.ads.IAds;

public class AdmobUtil implements IAds {
	private AdView adView;
	private InterstitialAd interstitial;
	private String testDevice;

	private boolean bannerVisible = true;

	private boolean isSplash = false;
	/**
	 * The no-argument Handler binds to the current thread's looper when getInstance first
	 * constructs the object, and throws if that thread has none.
	 */
	private AdmobHandler adsHandler = new AdmobHandler();

	private static AdmobUtil admobUtil = null;

	private AdmobUtil() {

	}

	public synchronized static AdmobUtil getInstance() {
		if (admobUtil == null) {
			admobUtil = new AdmobUtil();
		}
		return admobUtil;
	}

	public void init(String testDevice, final String fullAdsKey,
			boolean isSplash) {
		this.isSplash = isSplash;
		this.testDevice = testDevice;
		interstitial = new InterstitialAd(Global.GAME_ACTIVITY);
		interstitial.setAdUnitId(fullAdsKey);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();

				// Each time the interstitial is closed, a new one is requested, so the next
				// showFullScreen has something to show.
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}

			@Override
			public void onAdLoaded() {
				// With isSplash set, the first load is shown at once and the flag is cleared, so
				// later reloads after closing wait for showFullScreen.
				if (AdmobUtil.this.isSplash) {
					// at the splash show interstitial
					AdmobUtil.this.isSplash = false;
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
				super.onAdLoaded();
			}

		});
		AdRequest.Builder builder = new AdRequest.Builder();
		if (testDevice != null && !"".equals(testDevice)) {
			builder.addTestDevice(testDevice);
		}
		AdRequest adRequest = builder.build();
		interstitial.loadAd(adRequest);

	}

	public void addBannerAds(String bannerKey, int gravity) {
		adView = new AdView(Global.GAME_ACTIVITY);
		adView.setAdUnitId(bannerKey);
		adView.setAdSize(AdSize.BANNER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		AdRequest.Builder builder = new AdRequest.Builder();
		if (testDevice != null && !"".equals(testDevice)) {
			builder.addTestDevice(testDevice);
		}
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);

		if (!bannerVisible) {
			adView.setVisibility(View.GONE);
		}
		// The banner is sized to its content and placed over the activity content by the caller's
		// gravity.
		params.gravity = gravity;
		Global.GAME_ACTIVITY.addContentView(adView, params);
	}

	@Override
	public void showOtherAds() {

	}

	@Override
	public void showOtherAds(IAdsCallback iAdsCallback, String... params) {

	}

	@Override
	public void showFullScreen() {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("type", "interstitial");
		msg.setData(bundle);
		adsHandler.sendMessage(msg);
	}

	@Override
	public void showAppWall() {

	}

	@Override
	public void setBannerVisible(boolean value) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("type", "banner");
		bundle.putBoolean("visible", value);
		msg.setData(bundle);
		adsHandler.sendMessage(msg);
	}

	public void dispose() {
		// Only the static reference is cleared. The next getInstance builds a fresh object with no
		// ads, and views already added stay attached.
		admobUtil = null;
	}

	class AdmobHandler extends Handler {
		public AdmobHandler() {
		}

		@SuppressLint("HandlerLeak")
		public AdmobHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String type = bundle.getString("type");
			// Defaults to false when the key is absent, as it is in interstitial messages.
			boolean visible = bundle.getBoolean("visible");
			if (type.equals("banner")) {
				// remembered so a banner added later starts hidden
				bannerVisible = visible;
				if (adView != null) {
					if (visible) {
						adView.setVisibility(View.VISIBLE);
					} else {
						adView.setVisibility(View.GONE);
					}
				}
			} else {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}
		}
	}

}
