/*
 * An ImageView that keeps the constructing Context in mContext and draws exactly as ImageView
 * does, because onDraw only calls the superclass.
 */
package com.mivano.quizengine.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QuizEngineMaskedImageView extends ImageView {

    private Context mContext;

    public QuizEngineMaskedImageView(Context context) {
        super(context);
        this.mContext = context;

    }

    public QuizEngineMaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

    }

    public QuizEngineMaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

    }

    /**
     * The lint suppression covers allocation warnings in onDraw; the body only delegates.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas onDrawCanvas) {

        super.onDraw(onDrawCanvas);
    }

}
