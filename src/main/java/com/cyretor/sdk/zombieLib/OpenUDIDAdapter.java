package com.cyretor.sdk.zombieLib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per install and kept in the private preferences file "openudid_prefs".
 */
public class OpenUDIDAdapter {
	private static final String PREFERENCES = "openudid_prefs";
	private static final String KEY = "openudid";

	private static String openUDID_;

	/**
	 * Reads the stored id, making and storing one the first time.
	 */
	static synchronized void sync(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = pref.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			pref.edit().putString(KEY, id).commit();
		}
		openUDID_ = id;
	}

	public static synchronized String getOpenUDID() {
		return openUDID_;
	}

	public static synchronized boolean isInitialized() {
		return openUDID_ != null;
	}
}
