package com.mivano.quizengine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivano.quizengine.QuizEngineApplication;

/**
 * Tells whether the device has a connected network, using the application's context.
 */
public class NetChecker {

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) QuizEngineApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}
}
