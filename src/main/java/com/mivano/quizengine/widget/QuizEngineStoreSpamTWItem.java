/*
 * Store item variant that inflates the twspam layout and binds the buy slot as a
 * QuizEngineAskTwButtonSpam. Its init, sharing and follow calls are forwarded to that button.
 */
package com.mivano.quizengine.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;

public class QuizEngineStoreSpamTWItem extends QuizEngineStoreItem {

	/**
	 * Shadows the parent's button and is set through the overridden initView inside the superclass
	 * constructor. Adding an initializer would overwrite that value afterwards.
	 */
	private QuizEngineAskTwButtonSpam button;

	public QuizEngineStoreSpamTWItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public QuizEngineStoreSpamTWItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public QuizEngineStoreSpamTWItem(Context context) {
		super(context);

	}

	@Override
	protected void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.store_item_twspam_layout, this, true);
		mCoinsNumber = (CustomFontTextView) findViewById(R.id.store_number_coin);
		wordCoins = (CustomFontTextView) findViewById(R.id.store_item_word);
		mPrize = (CustomFontTextView) findViewById(R.id.store_prize);
		button = (QuizEngineAskTwButtonSpam) findViewById(R.id.main_activity_coins_button);
		button.setSoundEffectsEnabled(false);
		image_coin = (ImageView) findViewById(R.id.image_coin);
		store_tick = (ImageView) findViewById(R.id.store_tick);

	}

	/**
	 * Overridden because the parent's version would use the parent's button field, which this
	 * class's initView leaves unset.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void spamTW() {
		button.clickToShare();
	}

	public void followQuizEngine(String id_profile) {
		button.followQuizEngine(id_profile);
	}
	/**
	 * Passes the activity, dialog, loading and success messages, and the coin prize straight to
	 * the button's init.
	 */
	public void init(final QuizEngineActivity activity, Dialog dialog,
			String loadingMessage, String actionSuccessMessage,
			int coins_prize) {
		button.init(activity, dialog, loadingMessage,
				actionSuccessMessage, coins_prize);

	}

}
