/*
 * Stores four boolean flags in the application's SharedPreferences, marking whether the logo-share
 * and points-share achievements for Facebook and Twitter are unlocked. Each getter reads its own
 * key with a default of false, so a flag that was never written reads as locked. Each setter
 * writes true under the same key its getter reads and commits at once. No method here clears a
 * flag, so once set it stays true.
 */
package com.mivano.gamecirclehelpers;

import android.content.SharedPreferences;

import com.mivano.quizengine.QuizEngineApplication;

public class GameCircleAchievementsHelper {
	/**
	 * The preferences come from the application singleton, so every call sees the same stored
	 * values.
	 */
	public static boolean isFbShareLogoAchievementUnlocked(){
		QuizEngineApplication globalApp= QuizEngineApplication.getInstance();
		SharedPreferences pPrefs = globalApp.getSharedPrefrences();
		return pPrefs.getBoolean("facebook_share_logo_achievement", false);	
	}
	public static boolean isFbSharePointsAchievementUnlocked(){
		QuizEngineApplication globalApp= QuizEngineApplication.getInstance();
		SharedPreferences pPrefs = globalApp.getSharedPrefrences();

		return pPrefs.getBoolean("facebook_share_points_achievement", false);
	}
	public static boolean isTwShareLogoAchievementUnlocked(){
		QuizEngineApplication globalApp= QuizEngineApplication.getInstance();
		SharedPreferences pPrefs = globalApp.getSharedPrefrences();
		return pPrefs.getBoolean("twitter_share_logo_achievement", false);
	}
	public static boolean isTwSharePointsAchievementUnlocked(){
		QuizEngineApplication globalApp= QuizEngineApplication.getInstance();
		SharedPreferences pPrefs = globalApp.getSharedPrefrences();		
		return pPrefs.getBoolean("twitter_share_points_achievement", false);
	}
	/**
	 * Setters write only true; calling one again just rewrites the same value.
	 */
	public static void setFbShareLogoAchievementUnlocked()	{
		QuizEngineApplication globalApp= QuizEngineApplication.getInstance();
		SharedPreferences pPrefs = globalApp.getSharedPrefrences();		
		SharedPreferences.Editor edit = pPrefs.edit();
		edit.putBoolean("facebook_share_logo_achievement", true);
		// commit writes to storage synchronously on the calling thread and returns a success flag,
		// which is ignored here.
		edit.commit();
	}
	public static void setFbSharePointsAchievementUnlocked(){
		QuizEngineApplication globalApp= QuizEngineApplication.getInstance();
		SharedPreferences pPrefs = globalApp.getSharedPrefrences();		
		SharedPreferences.Editor edit = pPrefs.edit();
		edit.putBoolean("facebook_share_points_achievement", true);
		edit.commit();
	}
	public static void setTwShareLogoAchievementUnlocked(){
		QuizEngineApplication globalApp= QuizEngineApplication.getInstance();
		SharedPreferences pPrefs = globalApp.getSharedPrefrences();		
		SharedPreferences.Editor edit = pPrefs.edit();
		edit.putBoolean("twitter_share_logo_achievement", true);
		edit.commit();
	}
	public static void setTwSharePointsAchievementUnlocked(){
		QuizEngineApplication globalApp= QuizEngineApplication.getInstance();
		SharedPreferences pPrefs = globalApp.getSharedPrefrences();		
		SharedPreferences.Editor edit = pPrefs.edit();
		edit.putBoolean("twitter_share_points_achievement", true);
		edit.commit();
	}	


}
