/*
 * Twitter ask button, used from a store dialog, that rewards coins for tweeting a preset message
 * or following a profile. followTW and sendTweet record in mAccion which of the two is running,
 * show the progress dialog and start the matching task. ShowCompleteDialog then dismisses the
 * store dialog and grants that action's reward, while ShowErrorDialog only closes the progress
 * dialog and shows a toast. init must run first, since it supplies the store dialog, the preset
 * tweet text and the messages.
 */
package com.mivano.quizengine.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProfileHelper;

public class QuizEngineAskTwButtonSpam extends QuizEngineAskTwButton {
	
	int mCoinsPrize;
	String mLoadingMessage;
	String mActionSuccesMessage;
	
	/**
	 * Stays -1 until an action starts; with -1 ShowCompleteDialog grants no reward.
	 */
	private int mAccion = -1;
	
	private static int TW_SPAM_ACTION = 1;
	private static int TW_FOLLOW_ACTION = 2;
	
	
	/**
	 * Store dialog that is dismissed on a successful action; passed in by init.
	 */
	private Dialog store;
	
	public QuizEngineAskTwButtonSpam(Context context) {
		super(context);		
	}

	public QuizEngineAskTwButtonSpam(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuizEngineAskTwButtonSpam(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(QuizEngineActivity activity, Dialog store, String loadingMessage, String actionSuccessMessage, int coins_prize){
		super.init(activity, null, -1);
		this.store = store;
		// Sets the inherited tweet text and length limit to the spam message and 90 characters.
		edittextcontent = context.getApplicationContext().getResources().getString(R.string.question_asking_twitter_spam_content);
		maxLengthTweet = 90;
		mCoinsPrize = coins_prize;		
		mLoadingMessage = loadingMessage;
		mActionSuccesMessage = actionSuccessMessage;
	}
	
	/*
	 * Send follow action 
	 * @see com.mivano.quizengine.widget.QuizEngineAskTwButton#followTW(java.lang.String)
	 */
	@Override
	public void followTW(String id_profile){
		mAccion = TW_FOLLOW_ACTION;
		showSendingDialog(mLoadingMessage);		
		followTwitterTask followTask = new followTwitterTask(id_profile);
		followTask.execute(new String[]{id_profile});
	}
	
	/* 
	 * Send tweet spam with progress dialog
	 * @see com.mivano.quizengine.widget.QuizEngineAskTwButton#sendTweet(java.lang.String)
	 */
	@Override
	public void sendTweet(String tweet){
		mAccion = TW_SPAM_ACTION;
		showSendingDialog(mLoadingMessage);		
		sendTweetTaskTextOnly sendTask = new sendTweetTaskTextOnly(tweet);
		sendTask.execute(new String[]{tweet});
	}
	
	/*
	 * On success action: reward coins once per action and show a toast
	 * @see com.mivano.quizengine.widget.QuizEngineAskTwButton#ShowCompleteDialog()
	 */
	@Override
	public void ShowCompleteDialog(){
		store.dismiss();
		closeSendingDialog();
		
		// Each reward is granted once: ProfileHelper's stored used flag is checked and then set.
		// So following pays 50 coins and tweeting pays 100, each only the first time, and
		// loadCoins refreshes the shown total.
		if (mAccion == TW_FOLLOW_ACTION){
			if (!ProfileHelper.getFollowTWUsed()){
				ProfileHelper.setFollowTWUsed();
				ProfileHelper.addCoinsPurchasedToSharedPreferences(50);
				mActivity.loadCoins();
			}
		}
		else if (mAccion == TW_SPAM_ACTION){
			if (!ProfileHelper.getShareTWUsed()){
				ProfileHelper.setShareTWUsed();
				ProfileHelper.addCoinsPurchasedToSharedPreferences(100);
				mActivity.loadCoins();
			}
		}
		
		// The success toast shows even when the reward was already claimed earlier.
		Toast.makeText(mContext,mActionSuccesMessage, Toast.LENGTH_SHORT).show();
		
		
	}
	
	/*
	 * Toast on error 
	 * @see com.mivano.quizengine.widget.QuizEngineAskTwButton#ShowErrorDialog(java.lang.String)
	 */
	@Override
	public void ShowErrorDialog(String tweetError){
		closeSendingDialog();
		Toast.makeText(mContext, tweetError, Toast.LENGTH_SHORT).show();
	}

}
