package com.mivano.quizengine.widget;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A text with the Paint it is drawn with. getHeight is the height of the text's bounds in that
 * Paint, which the buttons use to centre the baseline vertically.
 */
public class PaintText {

	private final String mText;
	private final Rect mBounds = new Rect();

	public PaintText(String text, Paint paint) {
		mText = text;
		paint.getTextBounds(text, 0, text.length(), mBounds);
	}

	public String getText() {
		return mText;
	}

	public int getHeight() {
		return mBounds.height();
	}
}
