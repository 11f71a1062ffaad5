package com.mivano.quizengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose typeface is the asset font named by the customFont attribute
 * (assets/fonts/<customFont>.ttf). Without the attribute, or in the layout editor, it keeps the
 * default typeface.
 */
public class CustomFontEditText extends EditText {

	public CustomFontEditText(Context context) {
		super(context);
	}

	public CustomFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFontTextView.setCustomFont(this, context, attrs);
	}
}
