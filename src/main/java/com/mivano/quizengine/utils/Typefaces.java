package com.mivano.quizengine.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Loads a font from assets/fonts/<name>.ttf once and keeps it, so every view asking for the same
 * name shares one Typeface. A font that cannot be loaded gives null (the default typeface).
 */
public class Typefaces {

	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface get(Context c, String name) {
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				Typeface t = null;
				try {
					t = Typeface.createFromAsset(c.getAssets(), "fonts/" + name + ".ttf");
				} catch (Exception e) {
					// Kept as null too, so views that ask on every draw do not retry the load.
					Log.e("Typefaces", "Could not get typeface '" + name + "': " + e.getMessage());
				}
				cache.put(name, t);
			}
			return cache.get(name);
		}
	}
}
