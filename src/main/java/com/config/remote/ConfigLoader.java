/*
 * Fetches a JSON ad config on a new thread as soon as it is constructed, then applies it on the
 * activity's UI thread. The fields keep their starting values until then, and any fetch or parse
 * failure is only logged, leaving them as they were.
 */
package com.config.remote;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;
import org.net.http.HttpRequest;

/**
 * Ad settings from the remote config. The starting values hold until the config arrives; ad types
 * are showAd's sources 1 to 4, chances are percentages.
 */
public final class ConfigLoader {
	public int defaultAdType = 1, exitAdType = 1, startAdType = 2;
	public int adChance = 30, interstitialChance = 50;

	public ConfigLoader(final String url, final Activity activity) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONObject json = new JSONObject(new String(HttpRequest.connect(url).build().open().send().response().bodyAsBytes(), "UTF-8"));
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// optInt falls back to the current value when a key is missing, so a
							// body of {"adChance":50} changes adChance from 30 to 50 and leaves
							// the other four fields alone.
							defaultAdType = json.optInt("defaultAdType", defaultAdType);
							exitAdType = json.optInt("exitAdType", exitAdType);
							startAdType = json.optInt("startAdType", startAdType);
							adChance = json.optInt("adChance", adChance);
							interstitialChance = json.optInt("interstitialChance", interstitialChance);
							Log.i("ConfigLoader", "config loaded: " + json);
						}
					});
				} catch (Exception e) {
					Log.w("ConfigLoader", "config kept, " + e);
				}
			}
		}).start();
	}
}
