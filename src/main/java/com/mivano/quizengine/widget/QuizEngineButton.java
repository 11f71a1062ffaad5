/*
 * Button that draws its own look in onDraw without calling the parent's drawing. It paints a
 * filled rounded background, then a 1-pixel inset rounded ring in mColor, then any background
 * drawable as a stretched bitmap, then the label centred in a custom font. initButton sets the
 * default colours, the corner radius for the screen density, the paints and the PaintText that
 * onDraw draws; it is skipped in the layout editor. A touch-down sets the pressed flag through a
 * Handler and posts its reset 300 ms later, so the pressed look lasts that long whatever the
 * finger does. setEnabled only changes mEnabled, which greys the ring and text and blocks touch
 * handling.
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
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.mivano.quizengine.utils.SoundEffects;
import com.mivano.quizengine.utils.Typefaces;

public class QuizEngineButton extends Button {

	private static final String TAG = "QuizEngineButton";

	private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(120, 255,
			255, 255); // translucent white

	protected static final int BACKGROUND_BUTTON_COLOR_TRANSPARENT = Color.argb(
			53, 255, 255, 255); // more translucent white

	protected static final int GREY_BUTTON_COLOR_TRANSPARENT = Color.argb(50,
			100, 100, 100); // BLOCKED BUTTON COLOR
	
	protected static final int GREY_BUTTON_TEXT_COLOR_TRANSPARENT = Color.argb(100,
			100, 100, 100); // BLOCKED BUTTON TEXT COLOR	

	/**
	 * Set and cleared by the two runnables below; while true, the background fill uses mColor.
	 */
	private boolean pressed = false;
	private Handler mHandler;
	/**
	 * Delay before unpressQuizEngineButton runs after a touch-down.
	 */
	private static final int SELECTOR_TIME_MILLIS = 300;
	/**
	 * Ring colour, also used as the background fill while pressed.
	 */
	private int mColor;
	private int mBackgroundColor;
	private int mTextColor;


	private Rect bounds;
	private Paint mPaint;

	ShapeDrawable backgroundDrawable, foregroundDrawable; // both shape
															// drawables to be
															// drawn

	private float radiusX;
	private float radiusY;

	/**
	 * Own enabled flag read by onDraw and onTouchEvent; setEnabled writes only this.
	 */
	boolean mEnabled = true;

	Context mContext;

	public QuizEngineButton(Context context) {
		super(context);
		mContext = context;
		if (!isInEditMode()) {
			initButton();
		}
	}

	public QuizEngineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (!isInEditMode()) {
			initButton();
		}
	}

	public QuizEngineButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if (!isInEditMode()) {
			initButton();
		}
	}

	private void initButton() {
		pressed = false;
		mColor = Color.GRAY;
		mTextColor = Color.BLACK;
		mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
		mHandler = new Handler();
		// Determine Corner Radius Dynamically
		initRadius();
		// initRadius must run first, because initDrawables copies radiusX into the corner arrays
		// when it builds the shapes.
		initDrawables();

		// The framework click sound is off because onTouchEvent plays its own sound on touch-down.
		setSoundEffectsEnabled(false);

		mPaint = new Paint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		BitmaPaint = new Paint();
		rect = new RectF();
		bounds = new Rect();

		String text = this.getText().toString();
		mPaint.setColor(mTextColor);
		// Text size and typeface are captured now; setText later rebuilds paintText with this same
		// paint.
		mPaint.setTextSize(this.getTextSize());

		// Apply Fonts
		mPaint.setTypeface(Typefaces.get(this.getContext(), "centurygothic"));

		mPaint.setTextAlign(Paint.Align.CENTER);
		paintText = new PaintText(text, mPaint);
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	};

	Bitmap background;
	Paint BitmaPaint;
	private RectF rect;
	PaintText paintText;

	@Override
	protected void onDraw(Canvas canvas) {
	
		if (!isInEditMode()) {
		// Bounds follow the measured size on every draw, so the shapes fill the view after any
		// resize.
		rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

		backgroundDrawable.setBounds(bounds);
		foregroundDrawable.setBounds(bounds);

		foregroundDrawable.getPaint().setColor(mColor);
		backgroundDrawable.getPaint().setColor(mBackgroundColor);

		// PRESSED
		if (pressed) {
			// While pressed, the background fill takes the ring colour, so a grey ring fills the
			// whole button grey.
			backgroundDrawable.getPaint().setColor(mColor);
		}

		// When disabled, the ring and text switch to the grey colours; the background fill keeps
		// its colour.
		if (!mEnabled) {
			foregroundDrawable.getPaint().setColor(
					GREY_BUTTON_COLOR_TRANSPARENT);
			mPaint.setColor(GREY_BUTTON_TEXT_COLOR_TRANSPARENT);
		} else {
			mPaint.setColor(mTextColor);
		}

		backgroundDrawable.draw(canvas);
		foregroundDrawable.draw(canvas);

		Drawable bg = getBackground();
		if (bg != null) {
			// The background is read as a BitmapDrawable's bitmap and stretched over the whole
			// view, on top of the shapes.
			background = ((BitmapDrawable) getBackground()).getBitmap();
			canvas.drawBitmap(background, null, rect, BitmaPaint);
		}

		// CENTER alignment centres the text horizontally. Adding half the text height to the
		// middle height puts the baseline low enough to centre it vertically: a 100 px tall button
		// with a height of 20 gets its baseline at 60.
		canvas.drawText(paintText.getText(),
				this.getMeasuredWidth() / 2 ,
				this.getMeasuredHeight() / 2 + paintText.getHeight() / 2,
				mPaint);

	};}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	public void setColors(int color, int backgroundColor) {
		mBackgroundColor = backgroundColor;
		mColor = color;
		// refresh button
		invalidate();
	}

	// Ataja el "click" para construir efecto gamecircle
	private View mView;

	/**
	 * Posted by onTouchEvent; each runnable sets pressed and redraws through mView, the last view
	 * that took a touch.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		mView = this;

		// Both the framework enabled state and mEnabled must be true; otherwise the event is not
		// handled and no click fires.
		if (isEnabled() && mEnabled) {
			// The !pressed check skips a new press effect and sound while the previous press has
			// not been reset yet.
			if (event.getAction() == MotionEvent.ACTION_DOWN && !pressed
					&& mEnabled) {
				// Post a "clicked" delayed action
				mHandler.post(pressQuizEngineButton);
				mHandler.postDelayed(unpressQuizEngineButton,
						SELECTOR_TIME_MILLIS);

				 SoundEffects.getInstance().playSound(1,mContext);
			}
			// The parent still handles each event, so normal click listeners fire.
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	public void initRadius() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Radii in pixels for each density bucket; other densities, such as xxhigh, keep the field
		// default of 0 and get square corners.
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			radiusX = 10;
			radiusY = 10;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			radiusX = 8;
			radiusY = 8;
			break;
		case DisplayMetrics.DENSITY_LOW:
			radiusX = 6;
			radiusY = 6;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			radiusX = 12;
			radiusY = 12;
			break;
		default:
			break;
		}
	}

	public void initDrawables() {
		// Radius:
		float[] radii = { radiusX, radiusX, // top-left, // top-right
				radiusX, radiusX, // bottom-right, // bottom-left
				radiusX, radiusX, radiusX, radiusX }; // corner radius
		// Inner corners are 1 smaller than the outer ones to match the 1-pixel inset, which gives
		// a ring of even width.
		float[] innerRadii = { radiusX - 1, radiusX - 1, radiusX - 1,
				radiusX - 1, radiusX - 1, radiusX - 1, radiusX - 1, radiusX - 1 }; // inner
																					// border.
		RectF inset = new RectF(1, 1, 1, 1);
		backgroundDrawable = new ShapeDrawable(new RoundRectShape(radii, null,
				null));
		foregroundDrawable = new ShapeDrawable(new RoundRectShape(radii, inset,
				innerRadii));

		// The button background
		backgroundDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG); // anti-aliasing
		foregroundDrawable.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG); // anti-aliasing
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Does not call the parent, so isEnabled() keeps its value; onTouchEvent checks both
		// flags.
		mEnabled = enabled;
		invalidate();
	}

	/**
	 * Goes through TextView's setText, which ends in the override below, so paintText is refreshed
	 * too.
	 */
	public final void setButtonText(CharSequence text) {
		super.setText(text);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// onDraw draws paintText, so it follows the text. Not yet built while TextView's
		// constructor sets the first text; initButton builds it then.
		if (mPaint != null) {
			paintText = new PaintText(getText().toString(), mPaint);
		}
	}

}
