/*
 * Every callback is empty; a subclass overrides only those it needs.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/** Stand-in for Chartboost's callbacks: ad services are not rebuilt. */
public abstract class ChartboostDelegate {
	public void didCacheInterstitial(String location) {
	}

	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	}

	public void didDismissInterstitial(String location) {
	}

	public void didCloseInterstitial(String location) {
	}

	public void didDisplayInterstitial(String location) {
	}

	public void didCacheMoreApps(String location) {
	}

	public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
	}

	public void didDismissMoreApps(String location) {
	}

	public void didCloseMoreApps(String location) {
	}

	public void didDisplayMoreApps(String location) {
	}
}
