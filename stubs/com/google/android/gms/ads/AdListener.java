// Stand-in for the ad service's AdListener: nothing is fetched; the app overrides what it needs.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
