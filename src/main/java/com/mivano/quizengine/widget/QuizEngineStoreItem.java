/*
 * Shows one store entry with a coin count, a coin word, a price and a buy button, inflated from a
 * layout into this RelativeLayout. setStoreItem copies an InfoStoreItem's text into the three
 * labels, while setGameItem reuses the same slots for a game offer with shrunken text. Subclasses
 * override initView to inflate another layout and bind their own button type.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivano.quizengine.R;
import com.mivano.quizengine.billing.InfoStoreItem;
import com.nineoldandroids.animation.ObjectAnimator;

public class QuizEngineStoreItem extends RelativeLayout {

	protected CustomFontTextView mCoinsNumber;
	protected CustomFontTextView wordCoins;
	protected CustomFontTextView mPrize;
	protected QuizEngineImageStoreButton button;
	/**
	 * Read by setGameItem for a string resource; it is assigned only after initView has run, which
	 * is why initView works from its parameter instead.
	 */
	protected Context context;
	protected ImageView store_tick;
	protected RelativeLayout precio_layout;

	protected ImageView image_coin;

	public QuizEngineStoreItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		this.context = context;
	}

	public QuizEngineStoreItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		this.context = context;
	}

	public QuizEngineStoreItem(Context context) {
		super(context);
		initView(context);
		this.context = context;
	}

	/**
	 * Called from every constructor before the context field is set. When a subclass overrides it,
	 * the overriding version runs here, inside this class's constructor.
	 */
	protected void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.store_item_layout, this, true);
		mCoinsNumber = (CustomFontTextView) findViewById(R.id.store_number_coin);
		wordCoins = (CustomFontTextView) findViewById(R.id.store_item_word);
		mPrize = (CustomFontTextView) findViewById(R.id.store_prize);
		button = (QuizEngineImageStoreButton) findViewById(R.id.main_activity_coins_button);
		button.setSoundEffectsEnabled(false);
		image_coin = (ImageView) findViewById(R.id.image_coin);
		store_tick = (ImageView) findViewById(R.id.store_tick);
		precio_layout = (RelativeLayout) findViewById(R.id.store_dialog_contenido_texto);
	}

	/**
	 * Sets the number of coins shown by the item.
	 * 
	 * @param coins
	 *            , the new value.
	 */

	public void setCoins(String coins) {
		mCoinsNumber.setText(coins);
	}

	public void setPrize(String prize) {
		mPrize.setText(prize);
	}

	public void setCoinsWord(String word) {
		wordCoins.setText(word);
	}

	/**
	 * Clicks are registered on the inner buy button rather than on this layout, so the listener
	 * runs when that button is tapped.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void setStoreItem(InfoStoreItem info) {
		setPrize(info.getPrice());
		setCoins(info.getNumberCoins());
		setCoinsWord(info.getWordCoins());

	}

	public String getNameOfCoins() {
		return wordCoins.getText().toString();
	}

	/**
	 * Animates the price from full size to 0.7 of it over 1 ms, which in effect sets its scale to
	 * 70% at once.
	 */
	public void setSPecialItem() {
		float size_price_text = 0.7F;
		ObjectAnimator.ofFloat(mPrize, "scaleX", new float[] { 1.0F,
				size_price_text }).setDuration(1L).start();
		ObjectAnimator.ofFloat(mPrize, "scaleY", new float[] { 1.0F,
				size_price_text }).setDuration(1L).start();
	}

	/**
	 * Hides the coin image and puts the game name in the count label. The word label reads the
	 * store_get string, a space, then the name. Both labels are then shrunk to 70%, like the
	 * price.
	 */
	public void setGameItem(String gamename) {

		setSPecialItem();

		image_coin.setVisibility(View.GONE);
		mCoinsNumber.setText(gamename);
		wordCoins.setText(context.getString(R.string.store_get) + " "
				+ gamename);

		float size_prize = 0.7F;
		ObjectAnimator.ofFloat(mCoinsNumber, "scaleY",
				new float[] { 1.0F, size_prize }).setDuration(1L).start();
		ObjectAnimator.ofFloat(mCoinsNumber, "scaleX",
				new float[] { 1.0F, size_prize }).setDuration(1L).start();
		ObjectAnimator.ofFloat(wordCoins, "scaleY",
				new float[] { 1.0F, size_prize }).setDuration(1L).start();
		ObjectAnimator.ofFloat(wordCoins, "scaleX",
				new float[] { 1.0F, size_prize }).setDuration(1L).start();
		// Replaces the price layout's params so that it fills its parent in both directions.
		precio_layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setConsumed(boolean consumed) {
		store_tick.setVisibility(View.VISIBLE);
	}
}
