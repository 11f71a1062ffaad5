/*
 * A Paint with anti-aliasing and bitmap filtering turned on, built from a color int or a color
 * string.
 */
package com.mivano.quizengine.widget;

import android.graphics.Color;
import android.graphics.Paint;

public class FinePaint extends Paint {

	public FinePaint(String color) {
		// Color.parseColor reads strings such as "#FF0000" and throws IllegalArgumentException on
		// an unknown color.
		this (Color.parseColor(color));
	}
	public FinePaint(int color) {
			super(ANTI_ALIAS_FLAG);
			setFilterBitmap(true);
			setColor(color);
		}

}
