package com.mivano.quizengine.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.mivano.quizengine.R;
import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.utils.Typefaces;

/**
 * Rounded shop button of QuizEngine, drawn with its own shapes and text.
 */
public class QuizEngineShopButton extends Button {

	/**
	 * Translucent white at alpha 120. onDraw compares mBackgroundColor against this exact value to
	 * choose its branch.
	 */
	private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(120, 255,
			255, 255);

	/**
	 * Time to wait before reverting button from " selected " to " normal "
	 * state.
	 */
	private static final int SELECTOR_TIME_MILLIS = 300;

	// Paint
	private Paint mPaint;
	// Colors
	private int mBackgroundColor;
	private int mColor;
	private int mTextColor;

	private boolean pressed;
	private Rect bounds;
	// Round Rectangles.
	private float radiusX;
	private float radiusY;
	private RectF rect;
	ShapeDrawable backgroundDrawable;
	ShapeDrawable foregroundDrawable;

	Bitmap background;
	boolean enabled = true;
	Context mContext;

	private View mView;
	private Handler mHandler;
	/**
	 * Posted through mHandler. It reads mView, which is only assigned in onTouchEvent, so it must
	 * not be posted before a touch.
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

	/**
	 * 
	 * @param context
	 *            , used to manage resources.
	 */
	public QuizEngineShopButton(final Context context) {
		super(context);
		// mContext must be set before initRadius, which reads display metrics from it.
		mContext = context;
		pressed = false;
		mColor = Color.GRAY;
		mTextColor = Color.BLACK;
		mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
		mHandler = new Handler();
		// Order matters: initDrawables copies radiusX into the corner arrays, so the radius must
		// already be set.
		initRadius();
		initDrawables();
	}

	/**
	 * 
	 * @param context
	 *            , used to manage resources.
	 */
	public QuizEngineShopButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		pressed = false;
		mColor = Color.GRAY;
		mTextColor = Color.BLACK;
		mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
		mHandler = new Handler();
		initRadius();
		initDrawables();
	}

	/**
	 * 
	 * @param context
	 *            , used to manage resources.
	 */
	public QuizEngineShopButton(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		pressed = false;
		mColor = Color.GRAY;
		mTextColor = Color.BLACK;
		mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
		mHandler = new Handler();
		initRadius();
		initDrawables();
	}

	/**
	 * Keeps the default size handling.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Drawing the button on the Canvas
	 * 
	 * @param canvas
	 *            , where the button will be drawn.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		mPaint = new Paint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		Paint paintBg = new Paint();
		// Setting rectangle.
		rect = new RectF();
		rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		// Setting bounds.
		bounds = new Rect();
		bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		backgroundDrawable.setBounds(bounds);
		foregroundDrawable.setBounds(bounds);

		foregroundDrawable.getPaint().setColor(mColor);

		backgroundDrawable.getPaint().setColor(mBackgroundColor);
		// Default colors.
		if (mBackgroundColor == DEFAULT_BACKGROUND_COLOR) {
			foregroundDrawable.getPaint().setColor(mColor);

			// While pressed, the background is filled with mColor and the outline is skipped, so
			// the whole button shows mColor for SELECTOR_TIME_MILLIS.
			if (!pressed) {
				backgroundDrawable.getPaint().setColor(mBackgroundColor);
				backgroundDrawable.draw(canvas);
				foregroundDrawable.draw(canvas);
			} else {
				backgroundDrawable.getPaint().setColor(mColor);
				backgroundDrawable.draw(canvas);
			}
		}
		// Implementation colors.
		if (mBackgroundColor != DEFAULT_BACKGROUND_COLOR) {
			foregroundDrawable.getPaint().setColor(mColor);
			backgroundDrawable.getPaint().setColor(mBackgroundColor);

			if (!pressed) {
				backgroundDrawable.draw(canvas);
				foregroundDrawable.draw(canvas);
			} else {
				backgroundDrawable.getPaint().setColor(mColor);
				backgroundDrawable.draw(canvas);
			}
		}

		// Spans from x 0 to 5 px short of the clip's right edge, 2 px below its top, at its
		// intrinsic height. For a clip of (0,0,200,80) and an intrinsic height of 40, the bounds
		// are (0,2,195,42).
		Drawable bg = getContext ().getResources ().getDrawable (
				 R.drawable.achievements_info );
		if ( bg != null ) {
			Log.i("QuizEngineShopButton","bg!=NULL");

			Rect bounds = canvas.getClipBounds ();
			int left 	= 0;
			int top 	= bounds.top + 2;
			int right 	= bounds.right - 5;
			int bottom 	= bounds.top + 2 + bg.getIntrinsicHeight ();
			bg.setBounds ( left, top, right, bottom );
			bg.draw ( canvas );
		}

		// Drawing Button's text
		String text = getText().toString();
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(getTextSize());
		mPaint.setTypeface(Typefaces.get(getContext(), "centurygothic"));
		mPaint.setTextAlign(Paint.Align.CENTER);

		PaintText pt = new PaintText(text, mPaint);

		// The baseline sits at half the height plus half of pt.getHeight(), which roughly centres
		// the text vertically. For a height of 100 and a text height of 20, y is 60.
		canvas.drawText(pt.getText(), (getMeasuredWidth() / 2),
				(getMeasuredHeight() / 2 + (pt.getHeight() / 2)), mPaint);
	}

	/**
	 * Sets the QuizEngineButton's color.
	 * 
	 * @param colorHex
	 *            RGB hexadecimal value of the desired color.
	 */
	public void setColor(final int colorHex) {
		mColor = colorHex;
		invalidate();
	}

	/**
	 * Sets the QuizEngineButton's text color.
	 * 
	 * @param colorHex
	 *            RGB hexadecimal value of the desired color.
	 */
	@Override
	public void setTextColor(final int colorHex) {
		// Only the colour used by onDraw is stored. The TextView's own text colour is not changed.
		mTextColor = colorHex;
		invalidate();
	}

	/**
	 * Sets the QuizEngineButton's colors.
	 * 
	 * @param foreGroundcolorHex
	 *            RGB hexadecimal value of the desired foreground color.
	 * @param backgroundcolorHex
	 *            RGB hexadecimal value of the desired background color.
	 */
	public void setColors(final int foreGroundcolorHex,
			final int backgroundcolorHex) {
		mBackgroundColor = backgroundcolorHex;
		mColor = foreGroundcolorHex;
		invalidate();
	}

	/**
	 * Enables/Disables the press effect and sound of the button.
	 * 
	 * @param enabled
	 *            True if the effect has to be enabled, false in other case.
	 */
	public void enableClick(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * onTouch Event, we use this method for managing button rendering.
	 * 
	 * @param event
	 *            , the MotionEvent object.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Must be assigned before the runnables are posted.
		mView = this;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down event while still pressed is ignored, so quick repeat taps within 300 ms
			// neither re-post nor replay the sound.
			if (!pressed && enabled) {
				mHandler.post(pressQuizEngineButton);
				mHandler.postDelayed(unpressQuizEngineButton, SELECTOR_TIME_MILLIS);
				SoundEffects.getInstance().playSound(1, mContext);
			}
		}
		// Always reaches super, so click listeners fire even when enableClick(false) turns off the
		// effect.
		return super.onTouchEvent(event);
	}

	/**
	 * Adapts radius, depending on user's screen's DPI.
	 */
	public void initRadius() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Any other density leaves both radii at 0.0f.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			radiusX = 6.0f;
			radiusY = 6.0f;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			radiusX = 8.0f;
			radiusY = 8.0f;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			radiusX = 10.0f;
			radiusY = 10.0f;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			radiusX = 12.0f;
			radiusY = 12.0f;
			break;
		}
	}

	/**
	 * Initialize two ShapeDrawables for drawing button.
	 */
	public void initDrawables() {
		/*
		 * Rounded Rectangle Backgound drawable
		 */
		float outer[] = new float[] { // Using radius adaption
		radiusX, radiusX, radiusX, radiusX, radiusX, radiusX, radiusX, radiusX };
		/*
		 * Rounded Rectangle Foreground drawable
		 */
		float inner[] = new float[] { // Using radius adaption
		radiusX - 1.0f, radiusX - 1.0f, radiusX - 1.0f, radiusX - 1.0f,
				radiusX - 1.0f, radiusX - 1.0f, radiusX - 1.0f, radiusX - 1.0f };
		// Insets the hole 1 px on every side, so the foreground draws only a 1 px outline. The
		// inner radii are one less to follow it: radius 10 gives an inner radius of 9.
		RectF frInner = new RectF(1, 1, 1, 1);
		// Instantiation of ShapeDrawables
		backgroundDrawable = new ShapeDrawable(new RoundRectShape(outer, null,
				null));
		foregroundDrawable = new ShapeDrawable(new RoundRectShape(outer,
				frInner, inner));
		backgroundDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		foregroundDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
	}

}
