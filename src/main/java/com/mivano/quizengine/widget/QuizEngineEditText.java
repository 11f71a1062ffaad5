/*
 * Compound text field that inflates quizengine_edittext, which holds a custom-font input and a
 * clean icon. The icon is visible only while the input has text, and tapping it empties the input.
 * Only the two attribute constructors inflate the layout and wire the views; the plain constructor
 * leaves input and clean unset.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivano.quizengine.R;

public class QuizEngineEditText extends RelativeLayout { 
	Context mContext;
	CustomFontEditText input;
	ImageView clean;
	
	public QuizEngineEditText(Context context) {
		super(context);
		mContext = context;
	}
	
	public QuizEngineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.quizengine_edittext, this);
		initViews();
		
	}
	
	public QuizEngineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.quizengine_edittext, this);
		initViews();		
	}
	
	public void initViews() {
		input = (CustomFontEditText) this.findViewById(R.id.edittext);		
		clean = (ImageView) this.findViewById(R.id.clean);		
		TextWatcher mTextEditorWatcher = new TextWatcher() {
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        // Runs on each change, so the icon hides as soon as the text becomes empty,
		        // whether it was deleted by typing or cleared by clean().
		        if (s.length() == 0) {
		        	clean.setVisibility(View.GONE);
				} else {
					clean.setVisibility(View.VISIBLE);
				}
		    }
		    public void afterTextChanged(Editable s) {
		    }
		};
		input.addTextChangedListener(mTextEditorWatcher);
		clean.setOnClickListener(new CleanListener());
	}
	
	public String getText(){
		return input.getText().toString();
	}
	
	public void setHint(String hint){
		input.setHint(hint);
		input.invalidate();
	}
	
	public void clean(){
		// Setting empty text fires the watcher, which hides the clean icon.
		input.setText("");
	}
			
	private final class CleanListener implements OnClickListener {
	    public void onClick(View v) {
	    	clean();
	    }
	}
		
}
