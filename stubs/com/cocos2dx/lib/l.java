package com.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

import com.zenvetro.GameActivity;

/**
 * Stand-in for the native game engine's bridge; the engine itself is not rebuilt. Each call logs
 * one line under "engine". Beyond that it does only what the activity waits for: it asks for the
 * game screen and keeps the tick loop going, one tick a second.
 */
public final class l {
	private static final String TAG = "engine";
	public static GameActivity.GameHandler m;
	public static GameActivity ca;

	public static void i(Context context, int width, int height, float scaleW, float scaleH, float density) {
		Log.i(TAG, "i " + width + "x" + height + " scale " + scaleW + " " + scaleH + " density " + density);
		m.post(() -> ca.setupLayout(0));
		m.scheduleTick(0);
	}

	public static void a() {
		Log.i(TAG, "a");
		m.scheduleTick(1000);
	}

	public static void m(int x, int y, int key, int priority, int sendMode) {
		Log.i(TAG, "m " + x + " " + y + " " + key + " " + priority + " " + sendMode);
	}

	public static void w() {
		Log.i(TAG, "w");
	}

	public static void nt(byte[] url, int key, byte[] body) {
		Log.i(TAG, "nt " + new String(url) + " " + key + " " + (body == null ? null : new String(body)));
	}

	public static void o() {
		Log.i(TAG, "o");
	}

	public static void h() {
		Log.i(TAG, "h");
	}

	public static void j() {
		Log.i(TAG, "j");
		m.cancelTicks();
		m.scheduleTick(0);
	}
}
