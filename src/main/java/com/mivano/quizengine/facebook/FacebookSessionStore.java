package com.mivano.quizengine.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * The Facebook user's name for a session, in the private preferences file "facebook_session".
 * The session's token stays in the Facebook object (the stand-in SDK here exposes no token to
 * keep).
 */
public class FacebookSessionStore {

	private static final String PREFERENCES = "facebook_session";
	private static final String USER_NAME = "user_name";

	public static boolean save(Facebook session, String name, Context context) {
		SharedPreferences.Editor editor = preferences(context).edit();
		editor.putString(USER_NAME, name);
		return editor.commit();
	}

	/**
	 * @return whether the session is valid
	 */
	public static boolean restore(Facebook session, Context context) {
		return session.isSessionValid();
	}

	public static String getUserName(Context context) {
		return preferences(context).getString(USER_NAME, "");
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = preferences(context).edit();
		editor.clear();
		editor.commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
