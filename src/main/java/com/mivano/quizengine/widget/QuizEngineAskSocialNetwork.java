/*
 * A panel that inflates its ask_socialnetwork layout into itself and holds the Facebook and
 * Twitter ask buttons found there. Callers pass the activity and a layout resource id through
 * initFBButton or initTwitterButton. Each button also receives the panel, so that it can hide it
 * through closePanel.
 */
package com.mivano.quizengine.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.ui.QuestionActivity;

public class QuizEngineAskSocialNetwork extends RelativeLayout {

	Dialog dialogoactivo;
	QuizEngineAskFButton askfb;
	QuizEngineAskTwButton asktw;
	
	private Context context;

	public QuizEngineAskSocialNetwork(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
		
		this.context=context;
	}

	public QuizEngineAskSocialNetwork(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
		
		this.context=context;
	}

	public QuizEngineAskSocialNetwork(Context context) {
		super(context);

		initView(context);
		
		this.context=context;
	}

	private void initView(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Attaching to this view with true makes the two button lookups below search the inflated
		// children.
		inflater.inflate(R.layout.ask_socialnetwork, this, true);

		askfb = (QuizEngineAskFButton) findViewById(R.id.ask_social_network_fb);
		asktw = (QuizEngineAskTwButton) findViewById(R.id.ask_social_network_tw);
		
	}

	public void closePanel() {
		// INVISIBLE hides the panel but keeps its space in the parent layout.
		setVisibility(INVISIBLE);
	}
	
	// facebook
	public void initFBButton(QuizEngineActivity activity, int idResourceActivityLayoutInitial)
	{
		// The activity is cast to QuestionActivity, so passing any other activity type throws
		// ClassCastException.
		askfb.init((QuestionActivity) activity, this, idResourceActivityLayoutInitial);		
	}
	
	// twitter
	public void initTwitterButton(QuizEngineActivity activity, int idResourceActivityLayoutInitial)
	{
		asktw.init(activity, this, idResourceActivityLayoutInitial);		
	}

}
