/*
 * Reads a level's primary and secondary color strings through the ContentResolver and turns each
 * "r,g,b" text into an Android color int.
 */
package com.mivano.quizengine.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;

public class ColorsProviderHelper {

	final static String TAG = "ColorsProviderHelper";
	
	public static int[] getLevelPrimaryColors(ContentResolver resolver, long item) {

		int[] colors = new int[2] ;

		Cursor cursor = resolver.query(ProviderContract.Level.getLevelUri(item),	null, null, null, null);

		cursor.moveToFirst();

		colors[0] = parseColors(cursor.getString(cursor.getColumnIndexOrThrow("ZPRIMARY_COLOR")));
		// Index 0 holds the primary color and index 1 the secondary; both columns must hold three
		// comma-separated integers.
		colors[1] = parseColors(cursor.getString(cursor.getColumnIndex("ZSECONDARY_COLOR")));				

		cursor.close();

		return colors;
	}
	
	// Parses an "r,g,b" string into a color int
	public static int parseColors(String color) {
		// For example, "200,30,10" splits into three parts and gives Color.rgb(200, 30, 10); fewer
		// than three parts throws when indexing.
		String[] parts = color.split(",");
		int colorInt = Color.rgb(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2]));
		return colorInt;
	}

}
