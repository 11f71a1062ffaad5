/*
 * Image button for store items that shows a pressed background while a touch stays within its
 * bounds and clears it on release, on cancel or when the finger leaves. setSize scales its bitmap
 * to fractions of the display.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.mivano.quizengine.R;

public class QuizEngineImageStoreButton extends ImageButton implements View.OnTouchListener {
	Context context;
	/**
	 * Set on each ACTION_DOWN and read on ACTION_MOVE, in the parent's coordinates.
	 */
	private Rect rect; // Variable rect to hold the bounds of the view
	public QuizEngineImageStoreButton(Context context) {
		super(context);
		this.context=context;
		this.setOnTouchListener(this);
	}


	public QuizEngineImageStoreButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		this.setOnTouchListener(this);
	}


	public QuizEngineImageStoreButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		this.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		if (this.isClickable()) {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				// Save the ImageButton bounds
				rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				this.setBackgroundResource(R.drawable.store_item_shape_pressed);
				this.invalidate();
			} else if(me.getAction() == MotionEvent.ACTION_MOVE){
				// getX and getY are relative to the view, so adding left and top moves them into
				// parent coordinates: with bounds 100..300 horizontally, x=250 becomes 350 and is
				// outside. The pressed background is not restored if the finger comes back.
				if(!rect.contains(v.getLeft() + (int) me.getX(), v.getTop() + (int) me.getY())){
					this.setBackgroundResource(0);
					this.invalidate();
				}
			} else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
				this.setBackgroundResource(0);
				this.invalidate();
			}
		}
		// Returns false so the click still goes through ImageButton's normal handling.
		return false;
	}

	public void setSize(float porcentaje_of_width, float porcentaje_of_height) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Bitmap bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
		int new_width = (int) (display.getWidth() * porcentaje_of_width);
		int new_height = (int) (display.getHeight() * porcentaje_of_height);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
		this.setImageBitmap(scaled);
	}


}
