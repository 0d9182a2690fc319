// Stand-in for the ad SDK's AdListener (the ad service is not on any registry here).
// Only the callbacks that MainZoomInActivity overrides; the stand-in never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {}

	public void onAdFailedToLoad(int errorCode) {}
}
