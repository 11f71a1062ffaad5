/*
 * Store item variant that inflates the fbspam layout and binds the buy slot as a
 * QuizEngineAskFButton. init passes the activity and store dialog on to that button's initSpam.
 */
package com.mivano.quizengine.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;

public class QuizEngineStoreSpamFBItem extends QuizEngineStoreItem {

	/**
	 * Shadows the parent's button and is set by initView while the superclass constructor runs. It
	 * must not get an initializer, because initializers run after that constructor and would
	 * overwrite the value.
	 */
	private QuizEngineAskFButton button;

	public QuizEngineStoreSpamFBItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public QuizEngineStoreSpamFBItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public QuizEngineStoreSpamFBItem(Context context) {
		super(context);

	}

	@Override
	protected void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.store_item_fbspam_layout, this, true);
		mCoinsNumber = (CustomFontTextView) findViewById(R.id.store_number_coin);
		wordCoins = (CustomFontTextView) findViewById(R.id.store_item_word);
		mPrize = (CustomFontTextView) findViewById(R.id.store_prize);
		button = (QuizEngineAskFButton) findViewById(R.id.main_activity_coins_button);
		button.setSoundEffectsEnabled(false);
		image_coin = (ImageView) findViewById(R.id.image_coin);
		store_tick = (ImageView) findViewById(R.id.store_tick);

	}

	/**
	 * Required because the parent's version uses the parent's own button field, which this class's
	 * initView never assigns.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void init(final QuizEngineActivity activity, Dialog dialogstore) {
		button.initSpam(activity, dialogstore);
	}

}
