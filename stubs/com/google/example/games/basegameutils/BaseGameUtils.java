package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for the Play Games sign-in helpers: the service is not rebuilt, so no resolution exists. */
public final class BaseGameUtils {
	/**
	 * Never resolves, always returns false; the sample helper tries the failure's resolution
	 * first.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String message) {
		showMessage(activity, message);
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorDescription) {
		showMessage(activity, activity.getString(errorDescription));
	}

	private static void showMessage(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
