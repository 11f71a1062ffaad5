/*
 * Specializes the Twitter ask button for publishing the player's score. showSendAskDialog either
 * sends the player to TwitterAccessActivity to log in or builds a confirmation dialog. That
 * dialog's accept button builds a tweet from the active profile's stats and hands it to sendAsk.
 * sendTweet shows a progress dialog with the loading message from init and starts the text-only
 * send task. ShowCompleteDialog and ShowErrorDialog close that progress dialog and show a toast.
 * The sendScoreDialog field stops a second dialog from opening and is cleared on each way out of
 * the dialog.
 */
package com.mivano.quizengine.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mivano.gamecirclehelpers.GameCircleAchievementsHelper;
import com.mivano.gamecirclehelpers.GameCircleHelper;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.provider.LevelsProviderHelper;
import com.mivano.quizengine.twitter.TwitterAccessActivity;
import com.mivano.quizengine.twitter.TwitterSessionStore;
import com.mivano.quizengine.twitter.TwitterUtils;
import com.mivano.quizengine.utils.SoundEffects;

public class QuizEngineAskTwButtonPoints extends QuizEngineAskTwButton {
		
	/**
	 * Progress dialog text shown while a tweet is sent; set by init.
	 */
	String mLoadingMessage;
	/**
	 * Toast text that ShowCompleteDialog shows after a successful send; set by init.
	 */
	String mActionSuccesMessage;
	QuizEngineButton logoutTwitter;
	
	public QuizEngineAskTwButtonPoints(Context context) {
		super(context);
		
	}

	public QuizEngineAskTwButtonPoints(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuizEngineAskTwButtonPoints(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Passes null and -1 to the parent init and stores the two messages; sendTweet and
	 * ShowCompleteDialog read them, so call this before the button is used.
	 */
	public void init(QuizEngineActivity activity, String loadingMessage, String actionSuccessMessage){
		super.init(activity, null, -1);
		mLoadingMessage = loadingMessage;
		mActionSuccesMessage = actionSuccessMessage;
	}
	
	/*
	 * Ask dialog for sending points 
	 * @see com.mivano.quizengine.widget.QuizEngineAskTwButton#showSendAskDialog(int, java.lang.String)
	 */
	@Override
	public void showSendAskDialog(int max_length, String tweet_content) {
		// A non-null sendScoreDialog means a dialog is already open, so a second call does
		// nothing.
		if (sendScoreDialog == null) {

			// Goes to login when the session check passes but the third value read from the
			// session store is empty; in every other case the dialog is built.
			if (TwitterUtils.isSessionValid(mActivity)
					&& TwitterSessionStore.read(mActivity)[2].length() <= 0) {
				// Really we need login twitter:
				Intent i = new Intent(mContext.getApplicationContext(),
						TwitterAccessActivity.class);
				// The login result returns to the activity under CODE_TWITTER; the field stays
				// null so a later call can build the dialog.
				mActivity.startActivityForResult(i, CODE_TWITTER);
				sendScoreDialog = null;
				Log.e("showSendAskDialog", "sendScoreDialog null ");
			} else {

				sendScoreDialog = new Dialog(mActivity, R.style.BlackDialog);
				sendScoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				sendScoreDialog.setContentView(R.layout.ask_publishpoints_dialog);

				CustomFontTextView titulo = (CustomFontTextView) sendScoreDialog
						.findViewById(R.id.resolve_title);
				titulo.setText(mContext.getApplicationContext().getResources()
						.getString(R.string.question_ask_on_twitter_title));
				
				CustomFontTextView loggedAs = (CustomFontTextView) sendScoreDialog
						.findViewById(R.id.loggued_as);
				// Appends the profile name to the label text from the freshly inflated layout, so
				// the name appears once for each dialog built.
				loggedAs.setText(loggedAs.getText() + TwitterSessionStore.getProfileName(mContext));
				
				
				
				logoutTwitter = (QuizEngineButton) sendScoreDialog
						.findViewById(R.id.logoutTwitter);
				// Logging out closes the dialog and clears the stored Twitter session, so the next
				// showSendAskDialog call runs the session check again.
				logoutTwitter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendScoreDialog.dismiss();
						sendScoreDialog = null;
						TwitterSessionStore.clear(mContext);
						Toast.makeText(mContext, mContext.getApplicationContext().getResources()
								.getString(R.string.options_logout_success), Toast.LENGTH_SHORT).show();
					}
				});
				
				QuizEngineButton cancelButton = (QuizEngineButton) sendScoreDialog
						.findViewById(R.id.resolve_cancel_button);
				cancelButton.setButtonText(mContext.getApplicationContext().getResources().getString(R.string.alert_cancel));
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendScoreDialog.dismiss();
						// Clearing the field after dismissing lets the next call build a new
						// dialog.
						sendScoreDialog = null;
					}
		
				});

				QuizEngineButton aceptar = (QuizEngineButton) sendScoreDialog
						.findViewById(R.id.resolve_accept_button);
				aceptar.setButtonText(mContext.getApplicationContext().getResources().getString(R.string.aceptar));
				aceptar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						String url = mContext.getString(R.string.app_url);
						
						/* Get stats */
						int correctanswers = 0, totalquestions = 0, points = 0;
						// The tweet takes four values in order: stats[1] as correct answers, the
						// game's total question count, the profile score and the app URL. For
						// example, 12 correct out of 50 with 340 points fill the format string's
						// placeholders in that order.
						int[] stats = ProgressHelper.getActiveProfileStats(ProgressHelper.getActiveProfileDict(mContext),mContext);
						
						correctanswers = stats[1];
						totalquestions = LevelsProviderHelper.getGameQuestionNumber(mContext.getContentResolver());
						points = ProgressHelper.getProfileScore(ProgressHelper.getActiveProfileDict(mContext));
							
						sendAsk(String.format(mContext.getString(R.string.options_tweet_score_publish_content),correctanswers,totalquestions,points,url));
						
						sendScoreDialog.dismiss();
						sendScoreDialog = null;
						
						// The achievement flag is checked first, so the unlock and the GameCircle
						// share action happen only the first time points are shared.
						if (!GameCircleAchievementsHelper.isTwSharePointsAchievementUnlocked()){
							GameCircleAchievementsHelper.setTwSharePointsAchievementUnlocked();
							GameCircleHelper.doGameCircleAction(mActivity, null, GameCircleHelper.SHARE_POINTS_ACTION_TW, null);
						}
						
				
					}
				});

				sendScoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Clears the field only while it still refers to this dialog, so a late
						// dismiss does not drop a newer dialog stored there.
						if (sendScoreDialog == dialog) {
							sendScoreDialog = null;
						}
					}
				});

				sendScoreDialog.show();
			}
		}
		
	}
	
	/* 
	 * Send tweet points with progress dialog
	 * @see com.mivano.quizengine.widget.QuizEngineAskTwButton#sendTweet(java.lang.String)
	 */
	@Override
	public void sendTweet(String tweet){
			
		// The progress dialog is shown before the task starts so it stays visible while sending;
		// the tweet goes both to the task's constructor and to execute.
		showSendingDialog(mLoadingMessage);		
		sendTweetTaskTextOnly sendTask = new sendTweetTaskTextOnly(tweet);
		sendTask.execute(new String[]{tweet});
	}
	
	/*
	 * Toast on success action
	 * @see com.mivano.quizengine.widget.QuizEngineAskTwButton#ShowCompleteDialog()
	 */
	@Override
	public void ShowCompleteDialog(){		
		// The progress dialog is closed before the success toast is shown.
		closeSendingDialog();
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
	
	@Override
	public boolean onTouch(View w, MotionEvent event) {
		// Only a clickable button reacts. Down and move show the pressed green shape, any other
		// action such as up or cancel restores the normal one, and the click sound plays only on
		// down.
		if (this.isClickable()){
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
	
				this.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.button_green_shape_pressed));
	
				if (event.getAction() == MotionEvent.ACTION_DOWN) {				
					SoundEffects.getInstance().playSound(1,context);
				}
	
			} else {
				this.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_green_shape));	
			}
		}		
		// Returns false so the event is not consumed and further touch handling still runs.
		return false;
	}
}
