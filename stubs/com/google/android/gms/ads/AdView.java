package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdMob banner: ad services are not rebuilt. A placeholder band that shows; every
 * load is filled with a blank ad and reported loaded on the main thread.
 */
public class AdView extends TextView {
	private AdListener listener;
	private String unitId;

	public AdView(Context context) {
		super(context);
		setText("AD");
		setTextColor(Color.BLACK);
		setBackgroundColor(0xFFFFD54F);
		setGravity(Gravity.CENTER);
	}

	public void setAdSize(AdSize size) {
		setMinWidth(getResources().getDisplayMetrics().widthPixels);
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	public void setAdUnitId(String id) {
		unitId = id;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdMob", "banner loaded " + unitId);
		new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
