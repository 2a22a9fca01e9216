package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AdMob interstitial: ad services are not rebuilt. Every load is filled with a
 * blank ad; shown, it is closed at once. The listener hears of both on the main thread.
 */
public class InterstitialAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private String unitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
		unitId = id;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdMob", "interstitial loaded " + unitId);
		main.post(() -> listener.onAdLoaded());
	}

	public void show() {
		Log.i("AdMob", "interstitial shown " + unitId);
		main.post(() -> listener.onAdClosed());
	}
}
