package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad SDK: ad services are not rebuilt. Caching a location fills it
 * with a blank ad; showing uses that ad up, and it is displayed and closed at once. The delegate
 * hears of each step on the main thread.
 */
public final class Chartboost {
	private static final String TAG = "Chartboost";
	private static final Set<String> interstitials = new HashSet<String>(), moreApps = new HashSet<String>();
	private static ChartboostDelegate delegate;

	public static void startWithAppId(Activity activity, String appId, String signature) {
		Log.i(TAG, "started " + appId);
	}

	public static void setDelegate(ChartboostDelegate d) {
		delegate = d;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/** No impression stays on screen, so there is none for the back key to close. */
	public static boolean onBackPressed() {
		return false;
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	public static void cacheInterstitial(String location) {
		interstitials.add(location);
		Log.i(TAG, "interstitial cached " + location);
		post(() -> delegate.didCacheInterstitial(location));
	}

	public static void showInterstitial(String location) {
		if (!interstitials.remove(location)) {
			post(() -> delegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND));
			return;
		}
		Log.i(TAG, "interstitial shown " + location);
		post(() -> {
			delegate.didDisplayInterstitial(location);
			delegate.didDismissInterstitial(location);
			delegate.didCloseInterstitial(location);
		});
	}

	public static boolean hasMoreApps(String location) {
		return moreApps.contains(location);
	}

	public static void cacheMoreApps(String location) {
		moreApps.add(location);
		Log.i(TAG, "more apps cached " + location);
		post(() -> delegate.didCacheMoreApps(location));
	}

	public static void showMoreApps(String location) {
		if (!moreApps.remove(location)) {
			post(() -> delegate.didFailToLoadMoreApps(location, CBImpressionError.NO_AD_FOUND));
			return;
		}
		Log.i(TAG, "more apps shown " + location);
		post(() -> {
			delegate.didDisplayMoreApps(location);
			delegate.didDismissMoreApps(location);
			delegate.didCloseMoreApps(location);
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
