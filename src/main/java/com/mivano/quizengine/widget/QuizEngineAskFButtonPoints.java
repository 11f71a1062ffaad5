/*
 * A button that, once set up for point sharing, posts the player's hit count, question total and
 * score to Facebook through the activity's shared simple-fb client. A click checks connectivity
 * and logs in if needed. It then opens an editable dialog prefilled with the score text. Accepting
 * that dialog builds a feed post, or in other modes a photo from logoId, and publishes it under a
 * progress dialog guarded by a timer. The publish listener closes that dialog and then grants the
 * first-share coin reward or unlocks the achievement that matches the action mode.
 * initPointsSharePoints must run before the first click, because it sets the mode, the activity,
 * the handler and the click listener.
 */
package com.mivano.quizengine.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mivano.gamecirclehelpers.GameCircleAchievementsHelper;
import com.mivano.gamecirclehelpers.GameCircleHelper;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.progress.ProfileHelper;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.provider.LevelsProviderHelper;
import com.mivano.quizengine.ui.QuestionActivity;
import com.mivano.quizengine.utils.NetChecker;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class QuizEngineAskFButtonPoints  extends QuizEngineButton{

	private String TAG = "QuizEngineAskFButton";

	/**
	 * Holds the prefilled share text and is overwritten each time the dialog is built; what is
	 * actually published is read from the edit field.
	 */
	String edittextcontent="";
	/**
	 * Set just before showErrorDialog is posted, because that runnable reads it only when it runs.
	 */
	String fbErrorString="";

	// button action type
	private static int SPAM=1;
	private static int SHARE_LOGO=2;
	private static int SHARE_POINTS=3;
	/**
	 * Starts at -1 until an init method sets it. It picks both what sendFB publishes and which
	 * reward onComplete grants. Any value other than SPAM or SHARE_POINTS, including -1, takes the
	 * photo branch in sendFB.
	 */
	int TIPO_ACCION_BOTON=-1;
	/**
	 * Started together with the progress dialog and cancelled by the close methods, so a publish
	 * that has already finished does not later show the timeout toast.
	 */
	CountDownTimer temporizador_dialog;

	protected Context mContext;
	protected QuizEngineActivity mActivity;	

	protected Dialog sendFacebookDialog;
	protected Dialog loginDialog;

	ProgressDialog loadingFacebookDialog;
	Feed feedToPublish;
	/**
	 * Drawable resource id that is decoded only in the photo branch of sendFB.
	 */
	int logoId;

	/**
	 * Panel that is hidden on click in SHARE_LOGO mode; when it is null, the stats update and the
	 * panel close are both skipped.
	 */
	protected QuizEngineAskSocialNetwork mAskSocialNetwork;

	/**
	 * Creates mHandler on the calling thread. clickToShare's offline path posts to it, so this
	 * must run before any click.
	 */
	public void initPointsSharePoints(QuizEngineActivity activityT){
		TIPO_ACCION_BOTON=SHARE_POINTS;
		mActivity=activityT;
		mHandler = new Handler();
		this.setOnClickListener(new ButtonOnClickListener());
	}

	private final class ButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			clickToShare();
		}

	}

	public QuizEngineAskFButtonPoints(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public QuizEngineAskFButtonPoints(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public QuizEngineAskFButtonPoints (Context context) {
		super(context);
		mContext = context;
	}


	public Handler mHandler;

	private void showDialog() {
		showSendAskDialog();
	}



	/**
	 * In SHARE_LOGO mode the activity is cast to QuestionActivity to record a stat, and the panel
	 * is hidden before the connectivity check. Both happen even when the device turns out to be
	 * offline.
	 */
	protected void clickToShare() {
		if(TIPO_ACCION_BOTON==SHARE_LOGO)
		{
			if(mAskSocialNetwork!=null)
			{
				QuestionActivity levelActivity = (QuestionActivity)mActivity;
				levelActivity.updateFBStat();
					
				mAskSocialNetwork.closePanel();
			}
		}

		if(NetChecker.isOnline()){
			if(mActivity.mSimpleFacebook.isLogin()){
				showDialog();
			}
			else {
				// the publish dialog is shown once login succeeds
				mActivity.mSimpleFacebook.login(onLoginListener);
			}
		}
		else
		{
			// When offline, the error text is stored in the field first so that the posted
			// runnable shows it.
			fbErrorString = mContext.getApplicationContext().getResources().getString(R.string.facebook_manager_fb_error);
			mHandler.post(showErrorDialog);
		}
	}

	/**
	 * These runnables wrap the dialog and toast methods so that they can be posted to mHandler
	 * instead of being called directly.
	 */
	protected final Runnable showScoreDialog = new Runnable() {
		public void run() {
			showSendAskDialog();
		}
	};

	final Runnable showErrorDialog = new Runnable() {
		public void run() {
			ShowErrorDialog(fbErrorString);
		}
	};

	final Runnable showCompleteDialog = new Runnable() {
		public void run() {
			ShowCompleteDialog();
		}
	};

	/**
	 * Shows an indeterminate progress dialog without a timeout timer. closeSendingDialog performs
	 * the same cleanup as closeLoadingDialogFacebook.
	 */
	public final void showSendingDialog(String loadingMessage) {
		// show progress dialog
		loadingFacebookDialog = new ProgressDialog(mActivity);
		loadingFacebookDialog.setIndeterminate(true);
		loadingFacebookDialog.setMessage(loadingMessage);
		loadingFacebookDialog.show();
	}

	public final void closeSendingDialog() {
		if (loadingFacebookDialog != null) 
		{
			loadingFacebookDialog.dismiss();
			loadingFacebookDialog = null;
		}

		if (temporizador_dialog != null) 
		{
			temporizador_dialog.cancel();
			temporizador_dialog = null;
		}
	}

	public void showSendAskDialog() {
		// The dialog is built only while the field is null, so repeated clicks or a login callback
		// cannot stack a second dialog over an open one.
		if (sendFacebookDialog == null) 
		{
			sendFacebookDialog = new Dialog(mActivity, R.style.BlackDialog); 
			sendFacebookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			sendFacebookDialog.setContentView(R.layout.ask_socialnetwork_dialog);

			// set the custom dialog components - text and buttons
			CustomFontTextView titulo=(CustomFontTextView) sendFacebookDialog.findViewById(R.id.resolve_title);
			titulo.setText(mContext.getApplicationContext().getResources().getString(R.string.about_facebook_score_title));

			final CustomFontEditText desc=(CustomFontEditText) sendFacebookDialog.findViewById(R.id.texto_publicar);

			// The hits and the score come from the active profile, and the question total comes
			// from the levels content provider.
			int correctanswers= ProgressHelper.getProfileTotalHits(ProgressHelper.getActiveProfileDict(mContext));
			int totalquestions=LevelsProviderHelper.getGameQuestionNumber(mActivity.getContentResolver());
			int points=ProgressHelper.getProfileScore(ProgressHelper.getActiveProfileDict(mContext));
			// The format string gets the hit count, the number of logos and the score, as strings.
			// For example, 42 hits of 300 logos and 1300 points are passed as "42", "300" and "1300".
			edittextcontent=String.format(mContext.getApplicationContext().getResources().getString(R.string.options_tweet_score_publish_content), String.valueOf(correctanswers), String.valueOf(totalquestions), String.valueOf(points));
			desc.setText(edittextcontent);

			QuizEngineButton cancelButton = (QuizEngineButton) sendFacebookDialog.findViewById(R.id.resolve_cancel_button);
			cancelButton.setButtonText(mContext.getApplicationContext().getResources().getString(R.string.alert_cancel));
			// if button is clicked, close the custom dialog
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					sendFacebookDialog.dismiss();
					sendFacebookDialog=null;
				}
			});

			QuizEngineButton aceptar = (QuizEngineButton) sendFacebookDialog.findViewById(R.id.resolve_accept_button);
			aceptar.setButtonText(mContext.getApplicationContext().getResources().getString(R.string.aceptar));

			aceptar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// Publishes the edit field's current text, so the user's changes reach the
					// post. The dialog is dismissed right after, while publishing runs in the
					// background.
					sendFB(desc.getText().toString());
					sendFacebookDialog.dismiss();
					sendFacebookDialog=null;	
				}
			});

			sendFacebookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clears the field only if it still refers to this dialog. A back-press
					// dismissal therefore allows a rebuild, but a newer dialog is never cleared.
					if (sendFacebookDialog == dialog) {
						sendFacebookDialog = null;
					}
				}
			});

			sendFacebookDialog.show();
		}
	}

	public void sendFB(String mensaje){

		if (NetChecker.isOnline())
		{
			// SPAM and SHARE_POINTS publish a feed entry with fixed name, caption, picture and
			// link, plus the user's message.
			if((TIPO_ACCION_BOTON==SPAM) || (TIPO_ACCION_BOTON==SHARE_POINTS))
			{
				feedToPublish = new Feed.Builder()
				.setMessage(mensaje)
				.setName("QuizEngine")
				.setCaption("Android & iOS Game")
				.setDescription(mContext.getString(R.string.share_QuizEnginedesc))
				.setPicture("https://fbcdn-profile-a.akamaihd.net/hprofile-ak-frc3/s160x160/1235013_555760304489953_638677145_a.png")
				.setLink("game-site.example")
				.build();

				publishFeed(feedToPublish);
			}
			else
			{
				String loadingtext = mContext.getString(R.string.facebook_updatingstatus);
				// The progress dialog and its timer start before the bitmap is decoded, so the
				// publish callbacks always find them to close.
				mostrarDialogoProgresoFacebook(loadingtext);				
				
				// share the logo image as a photo
				Bitmap myLogo = BitmapFactory.decodeResource(getResources(), logoId);

				Photo photo = new Photo.Builder()
				.setImage(myLogo)
				.setName(mensaje+" "+mContext.getString(R.string.app_url))
				.build();

				mActivity.mSimpleFacebook.publish(photo, onPublishListener);						
			}
		}
		else
		{
			Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
			toast.show();
		}
	}



	/**
	 * Every failure callback closes the progress dialog and cancels its timer before showing the
	 * generic error toast. onThinking only logs.
	 */
	protected OnPublishListener onPublishListener = new OnPublishListener() {
		@Override
		public void onFail(String reason) {
			Log.w(TAG, "onFail " + reason);
			closeLoadingDialogFacebook();
			Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onException(Throwable throwable) {
			closeLoadingDialogFacebook();
			Log.e(TAG, "Bad thing happened", throwable);
			Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onThinking() {
			Log.i(TAG, "In progress");
		}

		@Override
		public void onComplete(String postId) {
			closeLoadingDialogFacebook();
			Log.i(TAG, "Published successfully. The new post id = " + postId);

			// A post id of "0" is treated as a failure even though onComplete was called.
			if(postId.equals("0"))
			{
				Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// the coin reward is granted only on the first share
				if((TIPO_ACCION_BOTON==SPAM) && !ProfileHelper.getShareFBUsed())
				{
					ProfileHelper.setShareFBUsed();
					ProfileHelper.addCoinsPurchasedToSharedPreferences(100);
					mActivity.loadCoins();
					Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_status_updated_text), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// After the SPAM reward has been used, SPAM falls through to here and matches
					// neither branch, so only the success toast is shown. Each achievement is
					// unlocked only while its flag is still clear.
					if(TIPO_ACCION_BOTON==SHARE_LOGO)
					{
						if(!GameCircleAchievementsHelper.isFbShareLogoAchievementUnlocked())
						{
							GameCircleAchievementsHelper.setFbShareLogoAchievementUnlocked();
							GameCircleHelper.doGameCircleAction(mActivity, null, GameCircleHelper.SHARE_LOGO_ACTION_FB, null);
						}
					}
					else if(TIPO_ACCION_BOTON==SHARE_POINTS)
					{
						if(!GameCircleAchievementsHelper.isFbSharePointsAchievementUnlocked())
						{
							GameCircleAchievementsHelper.setFbSharePointsAchievementUnlocked();
							GameCircleHelper.doGameCircleAction(mActivity, null, GameCircleHelper.SHARE_POINTS_ACTION_FB, null);
						}
					}

					Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_status_updated_title), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * onLogin resumes the click path by opening the publish dialog. Failures close any progress
	 * dialog and show the generic error.
	 */
	public OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			closeLoadingDialogFacebook();
			Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();
			Log.w(TAG, reason);
		}

		@Override
		public void onException(Throwable throwable) {
			closeLoadingDialogFacebook();
			Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onThinking() {
			Log.i(TAG, "In progress");
		}

		@Override
		public void onLogin() {
			closeLoadingDialogFacebook();			
			Log.i(TAG, "Logged in");
			// after login, show the publish dialog
			showDialog();
		}

		// Declined permissions produce no toast and no dialog, so the click ends silently.
		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
		}
	};

	public  void ShowCompleteDialog() {
		Toast.makeText(mContext, mContext.getApplicationContext().getResources().getString(R.string.twitter_manager_tweet_sent_title), Toast.LENGTH_SHORT).show();
	}

	public void ShowErrorDialog(String msgError){

		Toast.makeText(mContext, msgError, Toast.LENGTH_SHORT).show();
	}

	private void mostrarDialogoProgresoFacebook(String mensaje) {
		// The empty title and the true argument give an indeterminate dialog without a title.
		loadingFacebookDialog = ProgressDialog.show(mContext, "", mensaje, true);

		// dismiss the progress dialog after a 30 second timeout
		temporizador_dialog = new CountDownTimer(30000, 30000) {
			public void onTick(long millisUntilFinished) {
				// nothing
			}
			public void onFinish() {
				Toast.makeText(mContext, mContext.getString(R.string.facebook_timeout), Toast.LENGTH_SHORT).show();
				loadingFacebookDialog.dismiss();
			}
		}.start();
	}

	/**
	 * Safe to call repeatedly: each resource is released only when it is non-null and is then
	 * nulled.
	 */
	private void closeLoadingDialogFacebook() {
		if (loadingFacebookDialog != null) 
		{
			loadingFacebookDialog.dismiss();
			loadingFacebookDialog = null;
		}

		if (temporizador_dialog != null) 
		{
			temporizador_dialog.cancel();
			temporizador_dialog = null;
		}
	}

	/**
	 * The progress dialog is shown before publishing, so the listener's close call always has
	 * something to dismiss.
	 */
	public void publishFeed(Feed feed) {
		String loadingtext = mContext.getString(R.string.facebook_updatingstatus);
		mostrarDialogoProgresoFacebook(loadingtext);
		
		mActivity.mSimpleFacebook.publish(feed, onPublishListener);
	}
}
