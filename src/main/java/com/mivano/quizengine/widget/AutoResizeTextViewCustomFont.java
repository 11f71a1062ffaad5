package com.mivano.quizengine.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Custom-font TextView that picks the largest text size, never above the maximum, at which its
 * text fits inside the view's padded bounds: no line runs past the bottom, the maxLines limit
 * holds and no word is split across lines. The maximum is in pixels; until setMaxTextSize is
 * called it is the text size the view was created with. Below MIN_TEXT_SIZE it stops shrinking.
 */
public class AutoResizeTextViewCustomFont extends CustomFontTextView {

	static final float MIN_TEXT_SIZE = 8;

	private float mMaxTextSize;

	public AutoResizeTextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	public void setMaxTextSize(float maxTextSize) {
		mMaxTextSize = maxTextSize;
		resizeText(getText());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText(text);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText(getText());
	}

	private void resizeText(CharSequence text) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Not laid out yet (this also covers the calls made while TextView's constructor runs);
		// onSizeChanged fits the text once the view has a size.
		if (width <= 0 || height <= 0 || mMaxTextSize <= 0)
			return;

		float size = mMaxTextSize;
		if (text != null && text.length() > 0 && !fits(text, size, width, height)) {
			// Largest whole pixel size below the maximum that fits, but not under MIN_TEXT_SIZE.
			int low = (int) MIN_TEXT_SIZE;
			int high = (int) Math.ceil(mMaxTextSize) - 1;
			while (low < high) {
				int mid = (low + high + 1) / 2;
				if (fits(text, mid, width, height))
					low = mid;
				else
					high = mid - 1;
			}
			size = Math.min(low, mMaxTextSize);
		}
		if (size != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private boolean fits(CharSequence text, float size, int width, int height) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(text, paint, width,
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		if (layout.getHeight() > height)
			return false;
		int maxLines = getMaxLines();
		if (maxLines > 0 && layout.getLineCount() > maxLines)
			return false;
		// A break with no white space on either side means a word did not fit on one line.
		for (int i = 0; i < layout.getLineCount() - 1; i++) {
			int end = layout.getLineEnd(i);
			if (end > 0 && end < text.length()
					&& !Character.isWhitespace(text.charAt(end - 1))
					&& !Character.isWhitespace(text.charAt(end)))
				return false;
		}
		return true;
	}
}
