package com.mivano.quizengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * CheckedTextView whose typeface is the asset font named by the customFont attribute
 * (assets/fonts/<customFont>.ttf). Without the attribute, or in the layout editor, it keeps the
 * default typeface.
 */
public class CustomFontCheckedTextView extends CheckedTextView {

	public CustomFontCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFontTextView.setCustomFont(this, context, attrs);
	}
}
