package com.chartboost.sdk.Model;

/** Stand-in for Chartboost's errors: ad services are not rebuilt. */
public final class CBError {
	public enum CBImpressionError {
		NO_AD_FOUND
	}
}
