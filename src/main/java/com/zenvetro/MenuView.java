package com.zenvetro;

import android.content.Context;
import android.view.View;

/** The menu screen: a solid blue ground. Touches are left to the activity. */
public class MenuView extends View {
	public MenuView(Context context) {
		super(context);
		setBackgroundColor(0xFF0D47A1);
	}
}
