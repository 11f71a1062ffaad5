/*
 * Text field that shows typed answers and allows selection without opening the soft keyboard, a
 * selection menu or long-click actions.
 */
package com.mivano.quizengine.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

public class QuizEngineKeyboardEditText extends CustomFontEditText {
    boolean mIsTextEditor;

	public QuizEngineKeyboardEditText(Context context) {
		super(context);
		mIsTextEditor = true;
		initControl();
	}

	public QuizEngineKeyboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
		mIsTextEditor = true;
	}

	@SuppressLint("NewApi")
    private void initControl() {
		// TYPE_NULL stops the system soft keyboard; from Honeycomb on, the raw type is set back to
		// text and selection is enabled.
		this.setInputType(InputType.TYPE_NULL);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    this.setRawInputType(InputType.TYPE_CLASS_TEXT);
		    this.setTextIsSelectable(true);
		    this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}
				
				@Override
				public void onDestroyActionMode(ActionMode mode) {}
				
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}
				
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}
			});
		}
		this.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming long clicks prevents the default long-press behaviour.
				return true;
			}
		});
		// An empty listener, which also makes the view clickable.
		this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
	}
	
	@Override
	public boolean onCheckIsTextEditor() {
		return mIsTextEditor;
	}
	
	@Override 
    public boolean onTouchEvent (MotionEvent event) 
    { 
        // While the base class handles the touch, onCheckIsTextEditor reports false so the touch
        // does not bring up an input method; the flag is restored right after.
        mIsTextEditor = false; // disable editor
        Boolean mOnTouchEvent = super.onTouchEvent(event); 
        mIsTextEditor = true; // restore editor
        return mOnTouchEvent; 
    }
	 
}
