/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): no ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "show");
		loaded = false;
		// The SDK calls this only when the user closes the ad; this stub calls it at once.
		listener.onAdClosed();
	}
}
