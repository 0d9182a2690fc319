// Stand-in for the ad SDK's InterstitialAd (the ad service is not on any registry here).
// No ad ever loads: isLoaded() is false and loadAd calls no listener, so Back goes straight
// to the app's exit dialog.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener) {}

	public void loadAd(AdRequest request) {}

	/**
	 * Always false, unlike the SDK, which gives true once an ad has loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {}
}
