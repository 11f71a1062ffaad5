/*
 * Keyboard key button that can be marked as bombed: setBombed makes it unclickable and disabled,
 * so QuizEngineButton draws it in grey and ignores touches, resetBomb restores both, and isBombed
 * reports the mark.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class QuizEngineButtonKeyboard extends QuizEngineButton {

	private static final String TAG = "QuizEngineButtonKeyboard";
	private boolean mBombed = false;
	protected int KEY_BUTTON_COLOR = Color.argb(153, 0, 0, 255);

	public QuizEngineButtonKeyboard(Context context) {
		super(context);
	}

	public QuizEngineButtonKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuizEngineButtonKeyboard(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBombed() {
		mBombed = true;
		this.setClickable(false);
		this.setEnabled(false);
	}

	public void resetBomb() {
		this.mBombed = false;
		this.setEnabled(true);
		this.setClickable(true);
	}

	public boolean isBombed() {
		return this.mBombed;
	}

}
