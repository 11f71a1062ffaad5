/*
 * Maps the device's current locale to one of four supported languages and builds a level label in
 * that language. getLevelString calls getLocale on every call, so a locale change is picked up at
 * once. getLocale reads the locale through the application singleton, not through the context
 * passed in.
 */
package com.mivano.languagehelper;

import android.content.Context;
import android.util.Log;

import com.mivano.quizengine.QuizEngineApplication;

import java.util.Locale;

public class LanguageConversor {
	
	/**
	 * These are the four languages the app localizes into, and English is the fallback for any
	 * other locale.
	 */
	public enum LanguageOfUser
	{
	  LANGUAGE_EN,
	  LANGUAGE_ES,
	  LANGUAGE_FR,
	  LANGUAGE_ZH,
	};
	

	public static LanguageOfUser getLocale()
	{
	    Context context = QuizEngineApplication.getInstance().getApplicationContext();
	    Locale locale = context.getResources().getConfiguration().locale;
	    Log.i("locale",""+locale.toString());
	    // The match is on the prefix of the locale string, so "es_ES" and "es_MX" both give
	    // Spanish, "zh_TW" gives Chinese, and "de_DE" falls through to English.
	    if (locale.toString().startsWith("es"))
	        return LanguageOfUser.LANGUAGE_ES;
	    else if (locale.toString().startsWith("fr"))
	        return LanguageOfUser.LANGUAGE_FR;
	    else if (locale.toString().startsWith("zh"))
	        return LanguageOfUser.LANGUAGE_ZH;
	    else
	        return LanguageOfUser.LANGUAGE_EN;
	}
	

	public static String getLevelString(Context ctx, int nivel,String levelName) {
	    String devolver = "";
	    LanguageOfUser localeActual = getLocale();
	    Log.i("locale",""+localeActual);
	    // These two level names are shown unchanged in every language, and levelName must not be
	    // null or equals throws.
	    if (levelName.equals("Classics")||levelName.equals("Athletes"))
	    {
	    	devolver = levelName;
	    }
	    else
	    {
		    if (localeActual == LanguageOfUser.LANGUAGE_ES)
		    {
		    	devolver = "Nivel " + nivel;

		    }
		    else if (localeActual == LanguageOfUser.LANGUAGE_EN)
		    {
		    	devolver = "Level " + nivel;
	
		    }
		    else if (localeActual == LanguageOfUser.LANGUAGE_FR)
		    {
		    	devolver = "Niveau " + nivel;
	
		    }
		    else if (localeActual == LanguageOfUser.LANGUAGE_ZH)
		    {
		    	// Levels above 9 use a prefix plus the number, while 1 to 9 use fixed strings; a
		    	// level of 0 or below leaves the empty string.
		    	if (nivel>9)
		    	{
		    		devolver = "等级" + nivel;
		    	}
		    	else if (nivel ==1)
		    	{
		    		devolver = String.format("1级");
		    	}
		    	else if (nivel ==2)
		    	{
		    		devolver = String.format("第2级");
		    	}
		    	else if (nivel ==3)
		    	{
		    		devolver = String.format("3级");
		    	}
		    	else if (nivel ==4)
		    	{
		    		devolver = String.format("4级");
		    	}
		    	else if (nivel ==5)
		    	{
		    		devolver = String.format("第5级");
		    	}
		    	else if (nivel ==6)
		    	{
		    		devolver = String.format("第6级");
		    	}
		    	else if (nivel ==7)
		    	{
		    		devolver = String.format("7级");
		    	}
		    	else if (nivel ==8)
		    	{
		    		devolver = String.format("8级");
		    	}
		    	else if (nivel ==9)
		    	{
		    		devolver = String.format("9级");
		    	}
		    }
	    }
	    return devolver;
	}
}
