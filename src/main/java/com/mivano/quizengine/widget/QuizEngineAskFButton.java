/*
 * An image button that posts to Facebook in one of three modes, chosen by the init method called:
 * sharing a logo picture from a question screen, sharing the player's score, or a one-time
 * promotional post that grants coins. A click checks connectivity and logs in through the
 * activity's SimpleFacebook instance if needed. It then opens an editable text dialog, and
 * accepting that dialog passes the text to sendFB, which publishes either a feed entry or a photo.
 * Publishing shows a progress dialog backed by a thirty-second timer, and the shared
 * onPublishListener closes it and grants coins or achievements according to the mode. One init
 * method must run before the first click, because the click path uses mActivity and mHandler.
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
import android.view.MotionEvent;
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
import com.mivano.quizengine.utils.SoundEffects;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

public class QuizEngineAskFButton extends QuizEngineImageButton {
	
	private String TAG = "QuizEngineAskFButton";
	    
	private static int FACEBOOK_CODE = 5;
	/**
	 * Mode values stored in TIPO_ACCION_BOTON; every branch in this class compares against these
	 * three.
	 */
	private static int SPAM = 1;
	private static int SHARE_LOGO = 2;
	private static int SHARE_POINTS = 3;
	
	/**
	 * Holds the last feed built by sendFB, replaced on each feed publish.
	 */
	Feed feedToPublish;
	
	/**
	 * Text prefilled into the compose dialog; showSendAskDialog recomputes it for each mode before
	 * showing it.
	 */
	String edittextcontent = "";
	/**
	 * Read by the showErrorDialog runnable when it runs, so it must be assigned before that
	 * runnable is posted.
	 */
	String fbErrorString = "";
	
	/**
	 * Stays -1 until one of the init methods sets a mode.
	 */
	int TIPO_ACCION_BOTON = -1;
    
    protected QuizEngineActivity mActivity;
    
    protected QuizEngineAskSocialNetwork mAskSocialNetwork;
    
    protected Context mContext;

    /**
     * Store dialog passed to initSpam; it is dismissed after the coin reward is granted, if it is
     * still showing.
     */
    protected Dialog dialogStore;
    
    /**
     * Created by each init method on the thread that calls it; clickToShare posts the offline
     * error through it.
     */
    public Handler mHandler;
    
    /**
     * Drawable resource decoded into the bitmap that the photo upload sends in SHARE_LOGO mode.
     */
    int logoId;
    
    /**
     * The progress indicator and its timeout timer are created together and cleared together by
     * closeLoadingDialogFacebook.
     */
    ProgressDialog loadingFacebookDialog;
	CountDownTimer temporizador_dialog;

    /**
     * Non-null while a compose dialog exists; showSendAskDialog does nothing while it is set, so
     * repeated clicks do not stack dialogs.
     */
    protected Dialog sendFacebookDialog;
    
    protected Dialog loginDialog;
    
    public QuizEngineAskFButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The system click sound is turned off because the click listener plays its own sound
        // effect.
        this.setSoundEffectsEnabled(false);
    }

    public QuizEngineAskFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setSoundEffectsEnabled(false);
    }

    public QuizEngineAskFButton(Context context) {
        super(context);
        mContext = context;
        this.setSoundEffectsEnabled(false);
    }
    
    /**
     * SHARE_LOGO mode. The activity must be a QuestionActivity, since clickToShare casts mActivity
     * to that type in this mode.
     */
    public void init(QuestionActivity activity, QuizEngineAskSocialNetwork ask_socialnetwork_panel, int logoId) {
    	
    	TIPO_ACCION_BOTON = SHARE_LOGO;

    	mActivity = activity;
    	mAskSocialNetwork = ask_socialnetwork_panel;
    	
    	mHandler = new Handler();
    	
    	
    	// In this mode the dialog replaces this text with the Facebook question string before
    	// showing it.
    	edittextcontent = mContext.getApplicationContext().getResources()
				.getString(R.string.question_asking_twitter_content);
    	
    	this.logoId = logoId;

        this.setOnClickListener(new ButtonOnClickListener());
        
        Log.i("QUizEngineAskFbButton", "init SHARE_LOGO");

    }
    
    /**
     * SHARE_POINTS mode; no social panel is stored, so clickToShare skips the panel step.
     */
    public void initPointsSharePoints(QuizEngineActivity activity) {
    	
    	TIPO_ACCION_BOTON = SHARE_POINTS;
    	
    	mActivity = activity;
    	
    	mHandler = new Handler();
    	
    	// The compose dialog rebuilds the score text from fresh profile counts when it opens.
    	edittextcontent = mContext.getApplicationContext().getResources()
				.getString(R.string.options_tweet_score_publish_content);
    	
    	int correctanswers = ProgressHelper.getProfileTotalHits(ProgressHelper.getActiveProfileDict(mContext));
		int totalquestions = LevelsProviderHelper.getGameQuestionNumber(activity.getContentResolver());
		int points = ProgressHelper.getProfileScore(ProgressHelper.getActiveProfileDict(mContext));	
		
		String.format(edittextcontent, correctanswers, totalquestions,
				points);

    	this.setOnClickListener(new ButtonOnClickListener());

    }
    
    /**
     * SPAM mode; keeps the store dialog so a successful post can close it.
     */
    public void initSpam(QuizEngineActivity activity, Dialog dialogostore) {
    	
    	TIPO_ACCION_BOTON = SPAM;
    	
    	mActivity = activity;
    	dialogStore = dialogostore;
    	mHandler = new Handler();
    	
    	edittextcontent = mContext.getApplicationContext().getResources()
				.getString(R.string.share_fb_text);
    	
    	int correctanswers = ProgressHelper.getProfileTotalHits(ProgressHelper.getActiveProfileDict(mContext));
		int totalquestions = LevelsProviderHelper.getGameQuestionNumber(mActivity.getContentResolver());
		int points = ProgressHelper.getProfileScore(ProgressHelper.getActiveProfileDict(mContext));
		
		String options_tweet_score_publish_content = mContext.getApplicationContext().getResources()
				.getString(R.string.options_tweet_score_publish_content);
	
		// The counts are passed as strings, so the template needs string placeholders. With 12
		// hits, 40 questions and 350 points, the arguments are "12", "40" and "350".
		edittextcontent = String.format(options_tweet_score_publish_content, String.valueOf(correctanswers),
				String.valueOf(totalquestions), String.valueOf(points));

    	this.setOnClickListener(new ButtonOnClickListener());

    }

    /**
     * Runs the share flow first and then plays sound effect 1 for every click.
     */
    private final class ButtonOnClickListener implements OnClickListener {

         public void onClick(View view) {
        	 
        	 clickToShare();

             SoundEffects.getInstance().playSound(1, mContext);
         }
     }
    private void showDialog() {
    	
    	showSendAskDialog();

    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    public boolean onTouch(View v, MotionEvent me) {

            /*
             * Need to return false here so that we don't steal touch focus from
             * the android button widget which underlies us. If we steal it then
             * we are unable to provide long touch feedback.
             */
            if (this.isClickable()) {
            	// Only SHARE_POINTS mode swaps backgrounds: down and move show the pressed green
            	// shape, and any other action, such as up or cancel, restores the normal one.
            	if (TIPO_ACCION_BOTON == SHARE_POINTS) {
	                if (me.getAction() == MotionEvent.ACTION_DOWN || me.getAction() == MotionEvent.ACTION_MOVE) {
	                    this.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_green_shape_pressed));
	                } else {
	                    this.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_green_shape));
	                }
            	}
            }

            return false;
    }
    
    protected void clickToShare() {
        	
    	
    	// The stat update and panel close happen before the connectivity check, so the panel
    	// closes even when offline.
    	if (TIPO_ACCION_BOTON == SHARE_LOGO && mAskSocialNetwork != null) {
    		
        	QuestionActivity level = (QuestionActivity)mActivity;
        	level.updateFBStat();
        	
        	mAskSocialNetwork.closePanel();
    	}
    	
    	if (NetChecker.isOnline()) {
    		
    		// When already logged in, the dialog opens at once; otherwise onLoginListener.onLogin
    		// opens it after login succeeds.
    		if (mActivity.mSimpleFacebook.isLogin()) {
				showDialog();

    		} else {
    		
    		mActivity.mSimpleFacebook.login(onLoginListener);
    		
    		}
    				
    	} else {
    		
		// The message is set before the runnable is posted, because the runnable reads the field
		// when it runs.
		fbErrorString = mContext.getApplicationContext().getResources().getString(R.string.facebook_manager_fb_error);
            mHandler.post(showErrorDialog);
    	}

    }
    
    /**
     * Indeterminate spinner without a timer; closeSendingDialog also clears any timer that
     * mostrarDialogoProgresoFacebook started.
     */
    public final void showSendingDialog(String loadingMessage) {
		loadingFacebookDialog = new ProgressDialog (mActivity);
		loadingFacebookDialog.setIndeterminate(true);
		loadingFacebookDialog.setMessage(loadingMessage);
		    	
		loadingFacebookDialog.show();     
}
    
	public final void closeSendingDialog() {
		if (loadingFacebookDialog != null) {
			loadingFacebookDialog.dismiss();
			loadingFacebookDialog = null;
		}
		if (temporizador_dialog!= null) {
			temporizador_dialog.cancel();
			temporizador_dialog = null;
		}
	}
    
public void showSendAskDialog() {
			
			// The whole dialog is built and shown only when no compose dialog is already open.
			if (sendFacebookDialog == null) {
				sendFacebookDialog = new Dialog(mActivity, R.style.BlackDialog);
				sendFacebookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				sendFacebookDialog.setContentView(R.layout.ask_socialnetwork_dialog);
				
				CustomFontTextView titulo = (CustomFontTextView) sendFacebookDialog.findViewById(R.id.resolve_title);
				titulo.setText(mContext.getApplicationContext().getResources()
						.getString(R.string.about_facebook_score_title));
				
				final CustomFontEditText desc = (CustomFontEditText) sendFacebookDialog.findViewById(R.id.texto_publicar);
				// The prefilled text depends on the mode. With no mode set, the previous
				// edittextcontent is kept.
				if (TIPO_ACCION_BOTON == SHARE_LOGO) {
					edittextcontent = mContext.getApplicationContext().getResources().getString(R.string.question_asking_facebook_content);
				}
				else if (TIPO_ACCION_BOTON == SPAM) {
					
					edittextcontent = mContext.getApplicationContext().getResources().getString(R.string.question_asking_twitter_spam_content);
				}
				
				
				else if (TIPO_ACCION_BOTON == SHARE_POINTS) {
					// The counts are re-read so the text reflects the current profile. For
					// example, 12 of 40 questions with 350 points fills the three placeholders in
					// that order.
					int correctanswers = ProgressHelper.getProfileTotalHits(ProgressHelper.getActiveProfileDict(mContext));
					int totalquestions = LevelsProviderHelper.getGameQuestionNumber(mActivity.getContentResolver());
					int points = ProgressHelper.getProfileScore(ProgressHelper.getActiveProfileDict(mContext));	
					edittextcontent = String.format(mContext.getApplicationContext().getResources()
							.getString(R.string.options_tweet_score_publish_content), String.valueOf(correctanswers),
							String.valueOf(totalquestions), String.valueOf(points));
				}
				desc.setText(edittextcontent);
				
				QuizEngineButton cancelButton = (QuizEngineButton) sendFacebookDialog.findViewById(R.id.resolve_cancel_button);
				cancelButton.setButtonText(mContext.getApplicationContext().getResources().getString(R.string.alert_cancel));
				cancelButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						sendFacebookDialog.dismiss();
						sendFacebookDialog = null;

					}
				});
				
				QuizEngineButton aceptar = (QuizEngineButton) sendFacebookDialog.findViewById(R.id.resolve_accept_button);
				aceptar.setButtonText(mContext.getApplicationContext().getResources().getString(R.string.aceptar));
				aceptar.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The edited text is read and sent before the dialog is dismissed.
						// Dismissal then fires the dismiss listener, which finds the field already
						// null.
						sendFB(desc.getText().toString());
						
						sendFacebookDialog.dismiss();
						sendFacebookDialog = null;

					}
				});
				
				
				// Clears the field when the dialog closes by back key or an outside touch. The
				// identity check stops a newer dialog's reference from being cleared.
				sendFacebookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (sendFacebookDialog == dialog) {
							sendFacebookDialog = null;
						}
					}
				});

				sendFacebookDialog.show();

			}
		
		}
    
    public void sendFB(String mensaje) {
		
		// Connectivity is checked again because time may have passed since the click; when
		// offline, only a short toast appears.
		if (NetChecker.isOnline()) {
			
			// Score and promotional posts publish a feed entry with the app link and picture;
			// publishFeed shows the progress dialog.
			if (TIPO_ACCION_BOTON == SPAM|| TIPO_ACCION_BOTON == SHARE_POINTS) {
				feedToPublish = new Feed.Builder()
			    .setMessage(mensaje)
			    .setName(mContext.getString(R.string.app_name))
			    .setCaption("Android & iOS Game")
			    .setDescription(mContext.getString(R.string.share_QuizEnginedesc))
			    .setPicture(mContext.getString(R.string.app_fb_icon))
			    .setLink(mContext.getString(R.string.app_url))
			    .build();
				
				publishFeed(feedToPublish);
			}
			else {
				// SHARE_LOGO, or any other mode value, uploads the logo bitmap as a photo, and its
				// caption is the message followed by the app URL.
				String loadingtext = mContext.getString(R.string.facebook_updatingstatus);
				 mostrarDialogoProgresoFacebook (loadingtext);

				 Bitmap myLogo = BitmapFactory.decodeResource(getResources(), logoId);

				 Photo photo = new Photo.Builder()
			      .setImage(myLogo)
			      .setName(mensaje + " " + mContext.getString(R.string.app_url))
			      .build();

				 mActivity.mSimpleFacebook.publish(photo, onPublishListener);
			
			}
				
			
		}
		else {
			
			Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Shows a short toast with the sent-confirmation string.
	 */
	public void ShowCompleteDialog() {
		Toast.makeText(mContext, mContext.getApplicationContext().getResources().getString(R.string.twitter_manager_tweet_sent_title), Toast.LENGTH_SHORT).show();
	}

	public void ShowErrorDialog(String msgError) {
		Toast.makeText(mContext, msgError, Toast.LENGTH_SHORT).show();

	}
	
	/**
	 * Shows a spinner plus a timer whose interval equals its 30000 ms length, so onTick has no
	 * work and onFinish dismisses the spinner after thirty seconds if no callback has closed it.
	 */
	private void mostrarDialogoProgresoFacebook(String mensaje) {
		loadingFacebookDialog = ProgressDialog.show(mContext, "", mensaje, true);
		temporizador_dialog = new CountDownTimer(1000*30, 1000*30) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				loadingFacebookDialog.dismiss();

			}
		}.start();	
	}
	
	/**
	 * Cancels the timer as well as dismissing the spinner, so a finished publish is not followed
	 * by a late onFinish. Every publish and login callback except onThinking calls it.
	 */
	private void closeLoadingDialogFacebook(){
		if (loadingFacebookDialog != null) {
			loadingFacebookDialog.dismiss();
			loadingFacebookDialog = null;
		}
		if (temporizador_dialog!= null) {
			temporizador_dialog.cancel();
			temporizador_dialog = null;
		}
	}
    
    /**
     * Wrappers that let the dialog and toasts be posted through mHandler.
     */
    protected final Runnable showScoreDialog = new Runnable() {
        public void run() {
        	showSendAskDialog();
            
        }
    };
    
final Runnable showErrorDialog = new Runnable() {
    public void run() {
    	ShowErrorDialog (fbErrorString);
        
    }
};
    
    final Runnable showCompleteDialog = new Runnable() {
        public void run() {
        	ShowCompleteDialog();
            
        }
    };
    
    
    
	  
  	/**
  	 * On success the compose dialog opens. On failure or exception a generic error toast is shown;
  	 * permission refusal and progress are only logged.
  	 */
  	public OnLoginListener onLoginListener = new OnLoginListener()
  	{
  		    @Override
  		    public void onLogin()
  		    {
  		    	closeLoadingDialogFacebook();

  		      Log.i(TAG, "Logged in");        
  		      
  		      showDialog();

  		    }
  		    
  		    @Override
  		    public void onNotAcceptingPermissions(Permission.Type type)
  		    {
  		      Log.w(TAG, "User didn't accept read permissions");
  		    }
  		    
  		    @Override
  		    public void onThinking()
  		    {
  		      Log.i(TAG, "In progress");
  		    }
  		  
  		    @Override
  		    public void onFail(String reason)
  		    {
  		    	closeLoadingDialogFacebook();

  		    	Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();

  		      Log.w(TAG, reason);
  		    }
  		   
  		    @Override
  		    public void onException(Throwable throwable)
  		    {
  		    	closeLoadingDialogFacebook();

  		    	Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();

  		      Log.e(TAG, "Bad thing happened", throwable);
  		    }
 };

  	
  	
  	protected OnPublishListener onPublishListener = new OnPublishListener()
  	{
  		   
  		    @Override
  		    public void onComplete(String response)
  		    {
  		    	
  		    	closeLoadingDialogFacebook();

  		      Log.i(TAG, "Published successfully. The new post id = " + response);
  		      
  		      // A response of "0" is treated as a failed publish even though onComplete was
  		      // called.
  		      if (response.equals("0")) {
  		    	  Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();  
  		      
  		      }
  		      else {
  		      
	  		      // The coin reward is granted once per profile flag: 100 coins are added and the
	  		      // activity reloads its coin display. After the flag is set, later SPAM posts
	  		      // fall to the else branch and only show the status-updated toast.
	  		      if (TIPO_ACCION_BOTON == SPAM && !ProfileHelper.getShareFBUsed()) {
	  		    	  
	  		    	  ProfileHelper.setShareFBUsed();
	  		    	  
	  		    	  ProfileHelper.addCoinsPurchasedToSharedPreferences(100);
	  		    	  mActivity.loadCoins();
	  		    	  
	  		    	  Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_status_updated_text), Toast.LENGTH_SHORT).show();
	  		    	  
	  		    	  if (dialogStore != null && dialogStore.isShowing()) {
	  	            		
	  	            		dialogStore.dismiss();
	  	            	}
	  		    	  
	  		      }
	  		      else {
	  		    	  
	  		    	// Each achievement is unlocked only when its flag is not yet set, so the
	  		    	// achievement action is sent once.
	  		    	if( TIPO_ACCION_BOTON == SHARE_LOGO) {
	  		    	
	  		    	
	  		    	if (!GameCircleAchievementsHelper.isFbShareLogoAchievementUnlocked()) {
	  		    		
	  		    		GameCircleAchievementsHelper.setFbShareLogoAchievementUnlocked();
	  		    		
	  		    		GameCircleHelper.doGameCircleAction(mActivity, null, GameCircleHelper.SHARE_LOGO_ACTION_FB, null);
	  		    	}
	  		    	}
	  		    	else if (TIPO_ACCION_BOTON == SHARE_POINTS) {
	  		    		if (!GameCircleAchievementsHelper.isFbSharePointsAchievementUnlocked()) {

	  		    		GameCircleAchievementsHelper.setFbSharePointsAchievementUnlocked();
	  		    		
	  		    		GameCircleHelper.doGameCircleAction(mActivity, null, GameCircleHelper.SHARE_POINTS_ACTION_FB, null);
	  		    	}
	  		    	}
	  		    	
	  		    	Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_status_updated_title), Toast.LENGTH_SHORT).show();

	  		      }
  		      
  		    }
  		}
  		    
  		    @Override
  		    public void onException(Throwable throwable)
  		    {
  		    	
  		    	// Any exception closes the progress dialog before the error toast, so the spinner
  		    	// does not stay until the timer ends.
  		    	closeLoadingDialogFacebook();

  		      Log.e(TAG, "Bad thing happened", throwable );
  		    
  		    	Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();

  		    }
  		  
  		    @Override
  		    public void onFail(String reason)
  		    {
  		      Log.w(TAG, "onFail " + reason);
  		      closeLoadingDialogFacebook();
  		    	Toast.makeText(mContext, mContext.getString(R.string.facebook_manager_fb_error), Toast.LENGTH_SHORT).show();

  		    }
  		    
  		    
  		    @Override
  		    public void onThinking()
  		    {
  		      Log.i(TAG, "In progress");
  		    }

  		  
  		};
 
  		
  	
  	
  	/**
  	   * Publishes the feed on the user's wall.
  	   * 
  	   * @param feed
  	   *          the feed to publish
  	   */
  	public void publishFeed(Feed feed) {
  		
  		// The progress dialog is shown before publishing so that onPublishListener, which closes
  		// it, always finds it.
  		final String loadingtext = mContext.getString(R.string.facebook_updatingstatus);
		 mostrarDialogoProgresoFacebook (loadingtext);

  		  mActivity.mSimpleFacebook.publish(feed, onPublishListener);
  	}	
}
