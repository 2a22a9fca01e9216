package com.zenvetro;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A band across the bottom of the root, 50 dp high, added hidden. While visible, the activity
 * offers it each touch; a release inside the band goes to the engine as message 3.
 */
public final class BannerOverlay {
	public boolean visible = false;
	private final FrameLayout root;
	private final GameActivity.GameHandler handler;
	private final TextView band;
	private final int height;

	public BannerOverlay(GameActivity activity, FrameLayout root, GameActivity.GameHandler handler, DisplayMetrics metrics) {
		this.root = root;
		this.handler = handler;
		height = (int) (50 * metrics.density);
		band = new TextView(activity);
		band.setText("BANNER");
		band.setTextColor(Color.WHITE);
		band.setBackgroundColor(0xFFB71C1C);
		band.setGravity(Gravity.CENTER);
		band.setVisibility(View.GONE);
		root.addView(band, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
	}

	public void show() {
		band.setVisibility(View.VISIBLE);
		visible = true;
	}

	public void hide() {
		band.setVisibility(View.GONE);
		visible = false;
	}

	public boolean handleTouch(MotionEvent e) {
		if (e.getY() < root.getHeight() - height) return false;
		if (e.getActionMasked() == MotionEvent.ACTION_UP) handler.sendEmptyMessage(3);
		return true;
	}
}
