package com.mivano.quizengine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivano.quizengine.R;
import com.mivano.quizengine.utils.Typefaces;

/**
 * TextView whose typeface is the asset font named by the customFont attribute
 * (assets/fonts/<customFont>.ttf). Without the attribute, or in the layout editor, it keeps the
 * default typeface.
 */
public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(this, context, attrs);
	}

	/** Also used by the other custom-font views. */
	static void setCustomFont(TextView view, Context ctx, AttributeSet attrs) {
		if (view.isInEditMode())
			return;
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
		String customFont = a.getString(R.styleable.CustomFontTextView_customFont);
		a.recycle();
		if (customFont != null)
			view.setTypeface(Typefaces.get(ctx, customFont));
	}
}
