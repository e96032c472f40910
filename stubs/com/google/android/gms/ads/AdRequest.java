/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): no ad is fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
