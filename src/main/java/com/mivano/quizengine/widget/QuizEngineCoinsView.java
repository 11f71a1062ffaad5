/*
 * Compound view that inflates coins_layout and shows a coin count beside an image button.
 * updateCoins adds the coins stored in the active profile dictionary to the coins bought and kept
 * in shared preferences. It passes the total to setCoins, which writes the label and caches the
 * value for getCoins. updateCoins runs once during inflation and again each time it is called.
 * setEnabled is forwarded only to the inner button.
 */
package com.mivano.quizengine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.progress.ProgressHelper;
import com.dd.plist.NSDictionary;

public class QuizEngineCoinsView extends RelativeLayout {

	private Context mContext;
	private QuizEngineImageButton mButton;	
	private AutoResizeTextViewCustomFont mCoinsNumber;
	private int mCoins;
	
	
	public QuizEngineCoinsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if (!isInEditMode()) {
			initView(context);
		}
	}
	
	public QuizEngineCoinsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (!isInEditMode()) {
			initView(context);
		}
	}
	
	public QuizEngineCoinsView(Context context) {
		super(context);
		mContext = context;
		if (!isInEditMode()) {
			initView(context);
		}
	}
		
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate(R.layout.coins_layout, this, true);
		
		mCoinsNumber =  (AutoResizeTextViewCustomFont) findViewById(R.id.main_activity_number_coin);
		mCoins = 0;
		updateCoins();

		mButton = (QuizEngineImageButton) findViewById(R.id.main_activity_coins_button);
	}
	
	
	/*
	 * Set the coins number, view only, does not replace the user coins NSDictionary accounting
	 */
	public void setCoins(int coins){
		// The number is shown after a non-breaking space, so 25 appears as a space followed by 25.
		mCoinsNumber.setText("\u00a0"+String.valueOf(coins));
		mCoins= coins;
	}
	
	/* 
	 * Update the shown coins with the user coins NSDictionary and the coins purchased in shared preferences
	 */
	public void updateCoins() {

		// Any failure while reading the profile or preferences is logged, and the shown count and
		// getCoins keep their previous values; right after inflation getCoins then returns 0.
		try{
		NSDictionary profileData = ProgressHelper.getActiveProfileDict(mContext);	
		int profilecoins = ProgressHelper.getProfileCoinsAvailable(profileData);
		int preferencecoins = ProfileHelper.getCoinsPurchasedFromSharedPreferences();
		int coins_available = profilecoins + preferencecoins;
		
		setCoins(coins_available);}
		catch (Exception e){
			Log.e("Excepcion loadCoins","Excepcion loadCoins");
			e.printStackTrace();
		}
	}

	@Override
	public void setEnabled(boolean enabled){
		mButton.setEnabled(enabled);
	}
	
	public int getCoins(){
		return mCoins;
	}
}
