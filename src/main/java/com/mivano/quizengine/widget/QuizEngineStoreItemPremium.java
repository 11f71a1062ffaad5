/*
 * Shows a premium store entry with a title, subtitle, price, buy button and info icon, all
 * inflated from its own layout. setStoreItemPremium fills in the price and wires the info icon to
 * a confirmation dialog. The dialog's accept button dismisses it and clicks the buy button, so the
 * listener given to setOnClickListener runs whether the user buys directly or from the dialog.
 */
package com.mivano.quizengine.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivano.quizengine.R;
import com.mivano.quizengine.billing.InfoStoreItem;

public class QuizEngineStoreItemPremium extends RelativeLayout {

	protected Context context;
	CustomFontTextView mStoreItemTitle;
	CustomFontTextView mStoreItemSubTitle;
	CustomFontTextView mPrize;
	ImageView store_tick, mStoreInfo;
	QuizEngineImageStoreButton button;

	public QuizEngineStoreItemPremium(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor preview nothing is inflated, so the child view fields stay null
		// there.
		if(!isInEditMode())
			initView(context);
		this.context = context;
	}

	public QuizEngineStoreItemPremium(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode())
			initView(context);
		this.context = context;
	}

	public QuizEngineStoreItemPremium(Context context) {
		super(context);
		if(!isInEditMode())
			initView(context);
		this.context = context;
	}

	protected void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.store_item_premium_layout, this, true);
		
		
		mStoreItemTitle = (CustomFontTextView)findViewById(R.id.store_item_title);
		mStoreItemSubTitle = (CustomFontTextView)findViewById(R.id.store_item_subtitle);
		mPrize = (CustomFontTextView) findViewById(R.id.store_prize);
		button = (QuizEngineImageStoreButton) findViewById(R.id.main_activity_coins_button);
		button.setSoundEffectsEnabled(false);
		store_tick = (ImageView) findViewById(R.id.store_tick);
		mStoreInfo = (ImageView) findViewById(R.id.store_info);
		
	}
	
	public void setStoreItemPremium(InfoStoreItem info){
		
		mPrize.setText(info.getPrice());
		
		// Each tap builds and shows a new dialog, and calling this method again replaces the
		// previous info listener.
		mStoreInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog premiumdialog = new Dialog(context, R.style.BlackDialog);
				premiumdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				premiumdialog.setContentView(R.layout.dialog_premium);
				
				QuizEngineButton cancelStoreButton = (QuizEngineButton) premiumdialog.findViewById(R.id.store_info_cancel_button);
				cancelStoreButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						premiumdialog.dismiss();
					}
				});
				QuizEngineButton okButton = (QuizEngineButton) premiumdialog.findViewById(R.id.store_info_accept_button);
				okButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						premiumdialog.dismiss();
						// Runs whatever listener was registered through setOnClickListener on the
						// buy button, just as a direct tap would.
						button.performClick();
						
					}
				});
				premiumdialog.show();
				
			}
		});
	}

	/**
	 * Routes clicks to the inner buy button instead of this layout.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}
	
	public void setConsumed(boolean consumed) {
		store_tick.setVisibility(View.VISIBLE);
	}

}
