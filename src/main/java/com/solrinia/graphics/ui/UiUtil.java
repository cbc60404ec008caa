package com.solrinia.graphics.ui;

import android.content.Context;
import android.content.res.Configuration;

public final class UiUtil {
	/** True when the screen is wider than it is high. */
	public static boolean isWidescreen(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.screenWidthDp > config.screenHeightDp;
	}

	/** True on a large or extra-large screen. */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
