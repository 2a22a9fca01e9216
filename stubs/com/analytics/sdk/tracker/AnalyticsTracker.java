package com.analytics.sdk.tracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for the analytics service, which is not rebuilt: it logs each session event. */
public final class AnalyticsTracker {
	private static final String TAG = "Analytics";

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "session resumed");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "session paused");
	}
}
