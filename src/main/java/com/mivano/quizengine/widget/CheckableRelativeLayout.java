/*
 * A RelativeLayout that can be checked and passes its checked state to its custom-font checked
 * text children. Once the layout has been inflated, it collects those children. setChecked and
 * toggle apply to each collected child, while isChecked reads only the first slot. Before
 * inflation finishes, the array is null, so isChecked returns false and the setters do nothing.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	
	private CheckedTextView[] _checkbox;
	private Context mContext;

	
	
    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        
        final int count = getChildCount();
        
        // The array has one slot for each child, so indexes match child positions, and children of
        // other types leave their slots null.
        _checkbox = new CustomFontCheckedTextView[count];

		for (int i = 0; i < count; ++i) 
		{
			final View v = getChildAt(i);
		
			if (v instanceof CustomFontCheckedTextView) 
			{
				_checkbox[i] = (CustomFontCheckedTextView) v;
			}
		}
        

    }

    /*
    Only the first checkbox decides the checked state
    */
    @Override
    public boolean isChecked() {
        return _checkbox != null ? _checkbox[0].isChecked() : false;
    }

    @Override
    public void setChecked(boolean checked) {
        if(_checkbox != null) {
        	for (int i = 0; i < _checkbox.length; i++)
        	{
        		// Null slots for children that are not checkable are skipped.
        		if (_checkbox[i] != null) _checkbox[i].setChecked(checked);
        	}

        }
    }

    @Override
    public void toggle() {

        if(_checkbox != null) {


        	for (int i = 0; i < _checkbox.length; i++)
        	{
        		// Each checkable child toggles on its own, so children that begin in different
        		// states stay opposite.
        		if (_checkbox[i] != null) _checkbox[i].toggle();
        	}
        }
    }
}
