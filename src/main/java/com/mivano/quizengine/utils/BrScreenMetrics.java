package com.mivano.quizengine.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Keeps the display metrics of the last activity passed to setMetrics.
 */
public class BrScreenMetrics {

	private static DisplayMetrics metrics = new DisplayMetrics();

	public static void setMetrics(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public static int getScreenWidthPX() {
		return metrics.widthPixels;
	}
}
