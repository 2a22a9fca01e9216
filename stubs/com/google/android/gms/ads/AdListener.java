package com.google.android.gms.ads;

/** Stand-in for the AdMob ad listener: ad services are not rebuilt. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
