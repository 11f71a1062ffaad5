/*
 * Shrinks a TextView's font one pixel at a time until its current text fits on one line within 70%
 * of a given width. It stops before going under a floor of 8sp.
 */
package com.mivano.quizengine.utils;

import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

public class FontSize {

    static float MINIMUM_TEXTSIZE = 8;

    public static void setFontSize(TextView textView, float TextView_width)
    {
        float textViewWidth = TextView_width * 0.7f;


        // Working size in pixels; for example, 40px at density 2 with a 16px floor allows at most
        // 24 one-pixel steps.
        float devolver = textView.getTextSize();
        float minimumPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MINIMUM_TEXTSIZE, textView.getResources().getDisplayMetrics());

        CharSequence text = textView.getText();

        // Shrink the text until it fits without being ellipsized
        while (text != TextUtils.ellipsize(text, textView.getPaint(),textViewWidth,TextUtils.TruncateAt.END))
        {
            if ((devolver -= 1) < minimumPx)
                break;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, devolver);
        }

    }
}
