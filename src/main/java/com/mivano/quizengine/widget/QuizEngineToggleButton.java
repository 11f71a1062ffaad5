/*
 * A toggle button drawn by hand as a rounded rectangle with its text centred on it. When idle it
 * shows a translucent background fill with a thin mColor outline; for 300 ms after a touch-down it
 * shows a solid mColor fill instead. On touch-down, onTouchEvent posts a press runnable and a
 * delayed unpress runnable on a Handler and plays a sound; both runnables flip the shared pressed
 * flag and redraw. Corner radii depend on screen density, so initRadius must run before
 * initDrawables builds the shapes, and the constructors skip both in edit mode, where onDraw draws
 * nothing of its own.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.utils.Typefaces;

public class QuizEngineToggleButton extends ToggleButton{
    /**
     * Gates only the press animation and sound; super.onTouchEvent still runs, so the button still
     * toggles when this is false.
     */
    boolean enabled = true;
    /**
     * True from when pressQuizEngineButton runs until unpressQuizEngineButton runs; onDraw reads
     * it to pick between the idle and pressed look.
     */
    private boolean pressed;
    /**
     * White at alpha 120 out of 255, so the idle fill lets what is behind the button show through.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(120, 255, 255, 255);
    private int mColor;
    private int mBackgroundColor;
    private Paint mPaint;
    private Handler mHandler;
    /**
     * Delay before the unpress runnable runs, which is how long the pressed look stays on screen.
     */
    private static final int SELECTOR_TIME_MILLIS = 300;
    private float radiusX;
    private float radiusY;
    ShapeDrawable backgroundDrawable;
    ShapeDrawable foregroundDrawable;
    Bitmap background;
    private View mView;
    private RectF rect;
    private Rect bounds;
    Context mContext;

    public QuizEngineToggleButton(Context context) {
        super(context);
        mContext = context;
        pressed = false;
        mColor = Color.GRAY;
        mBackgroundColor=DEFAULT_BACKGROUND_COLOR;
        mHandler = new Handler();
        if (!isInEditMode()) {
            initRadius();
            initDrawables();
        }
        // The platform click sound is off because onTouchEvent plays its own sound through
        // SoundEffects.
        setSoundEffectsEnabled(false);
    }

    public QuizEngineToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        pressed = false;
        mColor = Color.GRAY;
        mBackgroundColor=DEFAULT_BACKGROUND_COLOR;
        mHandler = new Handler();
        if (!isInEditMode()) {
            initRadius();
            initDrawables();
        }
        setSoundEffectsEnabled(false);
    }

    public QuizEngineToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        pressed = false;
        mColor = Color.GRAY;
        mBackgroundColor=DEFAULT_BACKGROUND_COLOR;
        mHandler = new Handler();
        if (!isInEditMode()) {
            initRadius();
            initDrawables();
        }
        setSoundEffectsEnabled(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()){
            mPaint = new Paint();
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            final Paint BitmaPaint = new Paint();
            rect = new RectF();
            // The bounds are rebuilt from the measured size on every draw, so the shapes follow
            // any resize without onSizeChanged doing anything.
            rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            bounds = new Rect();
            bounds.set(0,0,getMeasuredWidth(),getMeasuredHeight());
            backgroundDrawable.setBounds(bounds);
            foregroundDrawable.setBounds(bounds);
            foregroundDrawable.getPaint().setColor(mColor);
            backgroundDrawable.getPaint().setColor(mBackgroundColor);
            // Both colour branches draw the same way. When not pressed, the background is filled
            // in mBackgroundColor and the outline in mColor; when pressed, the background alone is
            // filled in mColor.
            if (mBackgroundColor==DEFAULT_BACKGROUND_COLOR){
                foregroundDrawable.getPaint().setColor(mColor);
                if (!pressed){
                    backgroundDrawable.getPaint().setColor(mBackgroundColor);
                    backgroundDrawable.draw(canvas);
                    foregroundDrawable.draw(canvas);

                }else{
                    backgroundDrawable.getPaint().setColor(mColor);
                    backgroundDrawable.draw(canvas);
                }
            }

            if (mBackgroundColor!=DEFAULT_BACKGROUND_COLOR){
                foregroundDrawable.getPaint().setColor(mColor);
                backgroundDrawable.getPaint().setColor(mBackgroundColor);
                if (!pressed){
                    backgroundDrawable.draw(canvas);
                    foregroundDrawable.draw(canvas);

                }else {
                    backgroundDrawable.getPaint().setColor(mColor);
                   backgroundDrawable.draw(canvas);
                }
            }
            Drawable bg = getBackground();
            if (bg != null) {
                // Requires the view background to be a StateListDrawable whose current state is a
                // BitmapDrawable, or the casts throw; that bitmap is stretched over the whole
                // button, on top of the shapes.
                background = ((BitmapDrawable)((StateListDrawable)getBackground()).getCurrent()).getBitmap();
                canvas.drawBitmap(background, null, bounds, BitmaPaint);
            }
            String text = getText().toString();
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(getTextSize());
            mPaint.setTypeface(Typefaces.get(getContext(), "centurygothic"));
            mPaint.setTextAlign(Paint.Align.CENTER);
            PaintText paintText = new PaintText(text, mPaint);
            // The baseline sits half the PaintText height below the centre to centre the text
            // vertically; for example, a height of 100 and a text height of 20 give a baseline at
            // y = 60.
            canvas.drawText(paintText.getText(), getMeasuredWidth() / 2, getMeasuredHeight() / 2 + paintText.getHeight() / 2, mPaint);
        }


    }

    public void setColor(int color) {
        mColor = color;
        invalidate();

    }
    public void enableClick(boolean enable) {
        enabled = enable;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mView=this;
        // Only a touch-down that arrives while the button is not already pressed starts the
        // effect, so touches within the 300 ms window do not restart it.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !pressed && enabled) {
            // Posting rather than setting pressed directly runs both changes on the Handler's
            // looper, which is the thread that built the view.
            mHandler.post(pressQuizEngineButton);
            mHandler.postDelayed(unpressQuizEngineButton, SELECTOR_TIME_MILLIS);
            SoundEffects.getInstance().playSound(1 ,mContext);
        }
        return super.onTouchEvent(event);
    }

    /**
     * mView is assigned in onTouchEvent before this is posted, so it is set when run() calls
     * invalidate().
     */
    final Runnable pressQuizEngineButton = new Runnable() {

        @Override
        public void run() {
            pressed = true;
            mView.invalidate();
        }

    };

    final Runnable unpressQuizEngineButton = new Runnable() {

        @Override
        public void run() {
            pressed = false;
            mView.invalidate();
        }

    };
    public void initRadius() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Densities not listed here, such as 480, leave both radii at their default of 0, which
        // gives square corners.
        switch (dm.densityDpi) {
            case 120://ldpi
                radiusX = 6f;
                radiusY = 6f;
                break;
            case 160://mdpi
                radiusX = 8f;
                radiusY = 8f;
                break;
            case 240://hdpi
                radiusX =10f;
                radiusY = 10f;
                break;
            case 320://xhdpi
                radiusX = 12f;
                radiusY = 12f;
                break;
        }
    }

    public void initDrawables() {
        // RoundRectShape takes an x and a y radius for each of the four corners; only radiusX is
        // used, and initRadius always sets radiusY to the same value.
        float[] roundedCorners = new float[] { radiusX, radiusX, radiusX, radiusX,radiusX, radiusX, radiusX, radiusX }; // Round rect corners
        float[] roundedCorners2 = new float[] { radiusX-1f, radiusX-1f, radiusX-1f, radiusX-1f,radiusX-1f, radiusX-1f, radiusX-1f, radiusX-1f };
        // A 1-pixel inset on every side, with inner radii 1 smaller, turns the foreground into a
        // thin rounded outline that sits just inside the background shape.
        RectF inset = new RectF(1f, 1f, 1f, 1f);
        backgroundDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null,
                null));
        foregroundDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, inset,
                roundedCorners2));
        backgroundDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        foregroundDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
    }
}
