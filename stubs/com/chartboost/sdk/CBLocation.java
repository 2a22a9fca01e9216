package com.chartboost.sdk;

/** Stand-in for Chartboost's ad locations: ad services are not rebuilt. */
public final class CBLocation {
	public static final String LOCATION_DEFAULT = "Default";
}
