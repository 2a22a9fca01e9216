package com.zenvetro;

import android.content.Context;
import android.view.View;

/** The game screen: a solid green ground. Touches are left to the activity. */
public class GameView extends View {
	public GameView(Context context) {
		super(context);
		setBackgroundColor(0xFF1B5E20);
	}
}
