package com.mivano.quizengine.twitter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Twitter session (access token, token secret and the profile name shown to the player) in the
 * private preferences file "twitter_session". Missing values read as "".
 */
public class TwitterSessionStore {

	private static final String PREFERENCES = "twitter_session";
	private static final String TOKEN = "token";
	private static final String SECRET = "secret";
	private static final String PROFILE_NAME = "profile_name";

	/**
	 * @param tokens {token, secret}
	 */
	public static void write(String[] tokens, String name, Context context) {
		SharedPreferences.Editor editor = preferences(context).edit();
		editor.putString(TOKEN, tokens[0]);
		editor.putString(SECRET, tokens[1]);
		editor.putString(PROFILE_NAME, name);
		editor.commit();
	}

	/**
	 * @return {token, secret, profile name}
	 */
	public static String[] read(Context context) {
		SharedPreferences pref = preferences(context);
		return new String[] { pref.getString(TOKEN, ""), pref.getString(SECRET, ""), pref.getString(PROFILE_NAME, "") };
	}

	public static String getProfileName(Context context) {
		return preferences(context).getString(PROFILE_NAME, "");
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
