/*
 * Answers level queries through the ContentResolver. Level and question counts come from the row
 * counts of provider queries. A level's ZHITS_NEEDED_TO_UNLOCK value and its title come from the
 * first row of that level's URI. It also keeps an "r,g,b" color parser with the same body as
 * ColorsProviderHelper.parseColors. Each method opens its own cursor and closes it before
 * returning.
 */
package com.mivano.quizengine.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;

public class LevelsProviderHelper {

	final static String TAG = "LevelsProviderHelper";


	public static int getGameLevelsNumber(ContentResolver resolver) {

		int level_number = 0;

		Cursor cursor = resolver.query(ProviderContract.Level.getLevelUri(),null, null, null, null);


		// The number of rows in the level query is the result; no row is read.
		level_number = cursor.getCount();

		cursor.close();
		return level_number;
	}

	public static int getGameQuestionNumber(ContentResolver resolver) {

		int question_number = 0;

		Cursor cursor = resolver.query((ProviderContract.Question
				.getQuestionUri()), null, null, null, null);

		question_number = cursor.getCount();

		cursor.close();
		return question_number;
	}

	public static int getLevelQuestionNumber(ContentResolver resolver, long level) {

		int question_number = 0;

		// The level id is bound as text, e.g. level 3 selects the rows whose ZLEVEL equals "3".
		Cursor cursor = resolver.query((ProviderContract.Question
				.getQuestionUri()), null, "ZLEVEL = ?",
				new String[]{String.valueOf(level)}, null);

		question_number = cursor.getCount();

		cursor.close();
		return question_number;
	}


	public static int getLevelHitsNeeded(ContentResolver resolver, int level) {

		int hits_needed_number = 0;

		Cursor cursor = resolver.query(ProviderContract.Level.getLevelUri(level),null, null, null, null);

		// The level row must exist, since the result of moveToFirst is not checked before reading
		// the column.
		cursor.moveToFirst();

		hits_needed_number = cursor.getInt(cursor.getColumnIndex("ZHITS_NEEDED_TO_UNLOCK"));				

		cursor.close();
		return hits_needed_number;
	}


	public static String getLevelName(ContentResolver resolver, int level) {

		String level_name = "";

		Cursor cursor = resolver.query(ProviderContract.Level.getLevelUri(level),null, null, null, null);

		cursor.moveToFirst();

		// ZTITLE is returned as stored, with no locale handling.
		level_name = cursor.getString(cursor.getColumnIndex("ZTITLE"));				

		cursor.close();
		return level_name;
	}

	// Parses an "r,g,b" string into a color int
	public static int parseColors(String color) {
		String[] parts = color.split(",");
		int colorInt = Color.rgb(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2]));
		return colorInt;
	}



}
