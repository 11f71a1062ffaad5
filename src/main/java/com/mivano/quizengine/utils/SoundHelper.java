/*
 * Reads and writes two user settings in the application's shared preferences: sound effects and
 * background music. Each setting is a boolean that defaults to true when it has never been saved.
 * Each setter writes with a synchronous commit, so the next getter call sees the new value.
 */
package com.mivano.quizengine.utils;

import android.content.SharedPreferences;

import com.mivano.quizengine.QuizEngineApplication;

public class SoundHelper {
	
	public static boolean getSoundFxPreference()
	{
		QuizEngineApplication app = QuizEngineApplication.getInstance();
		SharedPreferences prefs = app.getSharedPrefrences();

		// A missing "sound_fx" key counts as enabled, so effects play until the user turns them
		// off.
		boolean sound = prefs.getBoolean("sound_fx", true);
		return sound;

	}

	public static void setSoundFxPreference(boolean sound)
	{
		QuizEngineApplication app = QuizEngineApplication.getInstance();
		SharedPreferences p = app.getSharedPrefrences();

		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("sound_fx", sound);
		// commit blocks until the write finishes and returns a success flag that this method does
		// not use.
		editor.commit();

	}
	public static boolean getBackgroundMusicPreference()
	{
		QuizEngineApplication app = QuizEngineApplication.getInstance();
		SharedPreferences prefs = app.getSharedPrefrences();

		boolean sound = prefs.getBoolean("sound_background", true);
		return sound;

	}
	
	public static void setBackgroundMusicPreference(boolean sound)
	{
		QuizEngineApplication app = QuizEngineApplication.getInstance();
		SharedPreferences p = app.getSharedPrefrences();

		SharedPreferences.Editor editor = p.edit();
		editor.putBoolean("sound_background", sound);
		editor.commit();

	}


}
