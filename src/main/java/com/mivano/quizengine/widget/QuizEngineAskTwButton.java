/*
 * A share button that posts a tweet, with the app's logo attached, on the player's behalf. A click
 * runs clickToShare, which closes the optional social panel and checks that the device is online.
 * If a session is stored, it opens an editable dialog for the tweet; if not, it starts
 * TwitterAccessActivity. Accepting the dialog sends the text through sendAsk to an AsyncTask,
 * whose result comes back on the UI thread as a toast posted through mHandler. A separate
 * user/password login dialog stores a new session through TwitterSessionStore.
 */
package com.mivano.quizengine.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.mivano.gamecirclehelpers.GameCircleAchievementsHelper;
import com.mivano.gamecirclehelpers.GameCircleHelper;
import com.mivano.quizengine.QuizEngineActivity;
import com.mivano.quizengine.R;
import com.mivano.quizengine.twitter.Constants;
import com.mivano.quizengine.twitter.TwitterAccessActivity;
import com.mivano.quizengine.twitter.TwitterSessionStore;
import com.mivano.quizengine.twitter.TwitterUtils;
import com.mivano.quizengine.ui.QuestionActivity;
import com.mivano.quizengine.utils.NetChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.BasicAuthorization;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class QuizEngineAskTwButton extends QuizEngineImageButton{
	/**
	 * Request code passed to startActivityForResult when TwitterAccessActivity is started, so the
	 * host activity can tell this result apart from others.
	 */
	protected static int CODE_TWITTER=3;
	protected Context mContext;
	protected QuizEngineActivity mActivity;
	protected int mLogoId;
	/**
	 * Holds the open tweet dialog, or null when none is shown; showSendAskDialog builds a new
	 * dialog only while this is null, so repeated clicks never stack dialogs.
	 */
	protected Dialog sendScoreDialog;
	protected Dialog loginDialog;
	
	protected QuizEngineAskSocialNetwork mAskSocialNetwork;
	/**
	 * Evaluates to 94, and showSendAskDialog uses this field as the character cap of the tweet
	 * text field.
	 */
	protected int maxLengthTweet=140-46;
	ProgressDialog authenticatingInFacebookDialog;
	/**
	 * Shared by every path that posts showErrorDialog: each writes the message here first, then
	 * posts the runnable that reads it.
	 */
	public String tweetErrorString="";
	/**
	 * Created in init on the thread that calls it, so init must run before any click or task
	 * result, because those paths post to it.
	 */
	public Handler mHandler;
	String edittextcontent="";
	
	
	public QuizEngineAskTwButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	}
	
	public QuizEngineAskTwButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}
	
	public QuizEngineAskTwButton(Context context) {
		super(context);
		mContext=context;
	}
	
	/**
	 * Must be called once after construction; it wires the click listener, so before this call the
	 * button does nothing. It also loads the default tweet text from resources, which setTwContent
	 * can later replace.
	 */
	public void init(QuizEngineActivity activity, QuizEngineAskSocialNetwork ask_socialnetwork_panel, int logoId){
		mActivity=activity;
		mAskSocialNetwork=ask_socialnetwork_panel;
		mHandler=new Handler();
		mLogoId=logoId;
		
		edittextcontent=mContext.getApplicationContext().getResources().getString(R.string.question_asking_twitter_content);
		
		setOnClickListener(new ButtonOnClickListener());
	}
	
	public void setTwContent(String content){
		edittextcontent=content;
	}
	
	protected final Runnable showScoreDialog=new Runnable() {
		@Override
		public void run() {
			showSendAskDialog(maxLengthTweet, edittextcontent);	
		}
	};
	
	final Runnable showErrorDialog=new Runnable() {
		@Override
		public void run() {
			ShowErrorDialog(tweetErrorString);
		}
	};
	
	final Runnable showCompleteDialog=new Runnable() {
		@Override
		public void run() {
			ShowCompleteDialog();
		}
	};
	
	private final class ButtonOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			clickToShare();
		}
		
	}
	
	/**
	 * When a panel was given to init, mActivity is cast to QuestionActivity here, so that
	 * combination requires a QuestionActivity host. Offline leads to an error toast; online but
	 * unauthenticated leads to the login activity, and the tweet dialog then needs a new click.
	 */
	protected void clickToShare(){
		if(mAskSocialNetwork!=null){
			QuestionActivity level=(QuestionActivity)mActivity;
			level.updateTWStat();
			mAskSocialNetwork.closePanel();
		}
		if(NetChecker.isOnline()){
			if(TwitterUtils.isAuthenticated(mContext.getApplicationContext())){
				showSendAskDialog(maxLengthTweet, edittextcontent);
			}else{
				Intent i=new Intent(mContext.getApplicationContext(),TwitterAccessActivity.class);
				mActivity.startActivityForResult(i, CODE_TWITTER);
			}
		}else{
    		tweetErrorString=this.mContext.getApplicationContext().getResources().getString(R.string.twitter_manager_offline_text);
    		mHandler.post(showErrorDialog);
		}
	}
	
	/**
	 * Follows the same online and authentication checks as clickToShare, but on success it calls
	 * followTW instead of opening the tweet dialog.
	 */
	public void followQuizEngine(String id_profile){
		if(NetChecker.isOnline()){
			if(TwitterUtils.isAuthenticated(mContext.getApplicationContext())){
				followTW(id_profile);
			}else{
				Intent i=new Intent(mContext.getApplicationContext(),TwitterAccessActivity.class);
				mActivity.startActivityForResult(i, CODE_TWITTER);
			}
		}else{
    		tweetErrorString=this.mContext.getApplicationContext().getResources().getString(R.string.twitter_manager_offline_text);
    		mHandler.post(showErrorDialog);
		}
	}
	
	/**
	 * Every call builds a new ProgressDialog and overwrites the reference, so only the latest one
	 * can be closed by closeSendingDialog.
	 */
	public final void showSendingDialog(String loadingMessage){
		this.authenticatingInFacebookDialog = new ProgressDialog(mActivity);
		this.authenticatingInFacebookDialog.setIndeterminate(true);
		this.authenticatingInFacebookDialog.setMessage(loadingMessage);
		this.authenticatingInFacebookDialog.show();
	}
	
	/**
	 * Null-safe, so it may be called even if showSendingDialog never ran or the dialog was already
	 * closed.
	 */
	public final void closeSendingDialog(){
		if(this.authenticatingInFacebookDialog != null) {
			this.authenticatingInFacebookDialog.dismiss();
			this.authenticatingInFacebookDialog = null;
		}
	}
	
	
	public void showSendAskDialog(int maxLengthTweet,String mensaje){
		//Mostrar Dialog para ver si quiere que le pida algo en twitter
		if (sendScoreDialog == null){
			
			// Even with a valid session, an empty third entry in the stored session array sends
			// the user back through TwitterAccessActivity rather than opening the dialog.
			if((TwitterUtils.isSessionValid(mActivity))&&(TwitterSessionStore.read(this.mActivity)[2].length()<=0)){
				Intent i=new Intent(mContext.getApplicationContext(),TwitterAccessActivity.class);
				mActivity.startActivityForResult(i, CODE_TWITTER);
				sendScoreDialog=null;
				Log.e("showSendAskDialog","sendScoreDialog null ");
			}else{

			sendScoreDialog = new Dialog(mActivity, R.style.BlackDialog);			
			sendScoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			sendScoreDialog.setContentView(R.layout.ask_socialnetwork_dialog);
			
			CustomFontTextView titulo = (CustomFontTextView) sendScoreDialog.findViewById(R.id.resolve_title);

			titulo.setText(mContext.getApplicationContext().getResources().getString(R.string.question_ask_on_twitter_title));
			
			final CustomFontEditText desc = (CustomFontEditText)sendScoreDialog.findViewById(R.id.texto_publicar);
			// The cap comes from the field, so it stays at the field's value whatever
			// maxLengthTweet argument is passed in; the initial text set next is cut to that
			// length too.
			desc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(this.maxLengthTweet)});
			desc.setText(mensaje);
			
			QuizEngineButton cancelButton = (QuizEngineButton)sendScoreDialog.findViewById(R.id.resolve_cancel_button);
			cancelButton.setButtonText(mContext.getApplicationContext().getResources().getString(R.string.alert_cancel));
			cancelButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){			
					sendScoreDialog.dismiss();
					
					sendScoreDialog = null;
				}			
			});
			final Context cont=mContext;
			QuizEngineButton deleteButton = (QuizEngineButton)sendScoreDialog.findViewById(R.id.resolve_accept_button);
			deleteButton.setButtonText(cont.getApplicationContext().getResources().getString(R.string.aceptar));
			// Sends the edited text, then unlocks the share-logo achievement and reports it only
			// the first time, guarded by the helper's unlocked flag.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					sendAsk(desc.getText().toString());
					if(!GameCircleAchievementsHelper.isTwShareLogoAchievementUnlocked()){
						GameCircleAchievementsHelper.setTwShareLogoAchievementUnlocked();   
						GameCircleHelper.doGameCircleAction(mActivity, null,GameCircleHelper.SHARE_LOGO_ACTION_TW,null);
					}
					sendScoreDialog.dismiss();
					sendScoreDialog = null;
				}
			});
			// Covers dismissals that bypass the buttons, such as the back key. The identity check
			// keeps this old dialog's late callback from clearing a newer dialog that may already
			// be stored in the field.
			sendScoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (sendScoreDialog == dialog) {
						sendScoreDialog = null;
					}
				}
			});

			sendScoreDialog.show();
			}
		}	
	}	
			
	/**
	 * Appends a space and the app_url string to the message, so a message "Help me!" becomes "Help
	 * me! " followed by that URL. When offline, it shows a no-internet toast and sends nothing.
	 */
	public void sendAsk(String mensaje){		
        if(NetChecker.isOnline() ){        			
        	String URLSHORT=mContext.getApplicationContext().getResources().getString(R.string.app_url);
        	String tweet=mensaje.concat(" ").concat(URLSHORT);
        	sendTweet(tweet);
        }else{
        	Toast toast=Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
    		toast.show();
        }				
	}
	
	public void ShowCompleteDialog(){
		Toast toast=Toast.makeText(mContext,mContext.getApplicationContext().getResources().getString(R.string.twitter_manager_tweet_sent_title),Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void ShowErrorDialog(String tweetError){
		Toast toast=Toast.makeText(mContext, tweetError,Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Here this only logs, so followQuizEngine has no effect unless a subclass overrides it.
	 */
	public void followTW(String id_profile){
		Log.e("followTW","called by a non asktwbutton!");
	}
	
	public void sendTweet(String tweet){
		sendTweetTaskWithImage tw=new sendTweetTaskWithImage(tweet);
		tw.execute(tweet);
	}
	
	/**
	 * Base task whose doInBackground returns null, which would report success. Each subclass
	 * overrides it to do the work and return any caught exception, and onPostExecute, on the UI
	 * thread, turns the result into a toast.
	 */
	public class TweetTask  extends AsyncTask<String, Void, Exception> {

		@Override
		protected Exception doInBackground(String... params) {
			return null;
		}
		@Override
		protected void onPostExecute(final Exception e) {	
			updatefromAsync(e);
		}
		
		private void updatefromAsync(Exception e) {
			if(e==null){
				mHandler.post(showCompleteDialog);
			}else{
				// A non-Twitter exception makes the cast throw ClassCastException, which lands in
				// the catch below and shows the generic falloEnvioTwitter text.
				try{
					TwitterException eplus=(TwitterException)e;
					// Twitter's error 187 (a duplicate status) shows the falloEnvioTwitterDuplicado
					// text, and any other error shows falloEnvioTwitter.
					if(eplus.getErrorCode()!=187){
							Log.d("twittwerException",eplus.hashCode()+" "+eplus.getExceptionCode());
							tweetErrorString=mContext.getApplicationContext().getResources().getText(R.string.falloEnvioTwitter).toString();
							mHandler.post(showErrorDialog);
					}else{
						tweetErrorString=mContext.getApplicationContext().getResources().getText(R.string.falloEnvioTwitterDuplicado).toString();
						mHandler.post(showErrorDialog);
					}
				}catch(Exception nonTwitterException){
					nonTwitterException.printStackTrace();
					tweetErrorString=mContext.getApplicationContext().getResources().getText(R.string.falloEnvioTwitter).toString();
					mHandler.post(showErrorDialog);
				}	
			}
		}
	}
    
    /**
     * Sends the text given to the constructor; the varargs passed to execute are not read.
     */
    public class sendTweetTaskTextOnly extends TweetTask  {
    	String texto;
    	public sendTweetTaskTextOnly(String texto){
    		super();
    		this.texto=texto;
    	}
        protected Exception  doInBackground(String... message) {
		    Exception e=null;
			try{
				TwitterUtils.sendTweet(texto,mContext.getApplicationContext());				
			}catch(Exception err){
				e=err;
				Log.d("fallotweet",e.toString());
			}
			return e;
        }
    }
    
    /**
     * sendTweet uses this task, so every tweet from this button carries the logo image.
     */
    public class sendTweetTaskWithImage extends TweetTask {
		String texto;
    	public sendTweetTaskWithImage(String texto){
    		super();
    		this.texto=texto;
    	}
		@Override
		protected Exception doInBackground(String... params) {
			Exception e=null;
			try{
					// Decodes the logo resource given to init and writes it as PNG to tweet.png in
					// the app's files directory, replacing the file on each send. The quality
					// argument 100 does not change PNG output, since PNG is lossless. The stream
					// is closed before the upload reads the file.
					Bitmap bm=BitmapFactory.decodeResource(getResources(),mLogoId);					
					File file = new File(context.getFilesDir(), "tweet.png");
					FileOutputStream outStream = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
					outStream.close();
					TwitterUtils.sendTweet(texto,file,mContext.getApplicationContext());
					
			}catch(Exception err){
				e=err;
				Log.d("fallotweet",e.toString());
			}
			return e;
		}		
    }
    /**
     * Shares TweetTask's result handling, so a successful follow shows the same "tweet sent"
     * toast.
     */
    public class followTwitterTask extends TweetTask {
		String id_profile;
		public followTwitterTask(String id_profile){
			super();
			this.id_profile=id_profile;
		}
		@Override
		protected Exception doInBackground(String... params) {
			Exception e=null;
			try{
					TwitterUtils.followTW(id_profile,mContext.getApplicationContext());
					
			}catch(Exception err){
				e=err;
				Log.d("fallotweet",e.toString());
			}
			return e;
		}		
    }
    
    /**
     * Logs in with a user name and password and stores the resulting token pair. It handles its
     * own result instead of extending TweetTask, because it must also close loginDialog.
     */
    public class loginOnTwitterTask  extends AsyncTask<String, Void, Exception> {
		private String user,password;
		
		public loginOnTwitterTask(String user,String password){
			this.user=user;
			this.password=password;
		}
		@Override
		protected Exception doInBackground(String... params) {
			Exception e=null;
			try {
				Configuration configuration =
						new ConfigurationBuilder()
						.setOAuthConsumerKey(Constants.getCONSUMER_KEY())
						.setOAuthConsumerSecret(Constants.getCONSUMER_SECRET())
						.build();
				
				// This instance, built with basic authorization, is used only for its getId value
				// in the name lookup below.
				Twitter twitter= new TwitterFactory(configuration).getInstance(new BasicAuthorization(user,password));				 
				
				// Trades the user name and password for an OAuth access token under the consumer
				// key and secret, then reads the token back from a client built on it. That
				// token's key and secret are what get stored.
				OAuthAuthorization oauth=new OAuthAuthorization(configuration);
				AccessToken accessToken=oauth.getOAuthAccessToken(user, password);
				
				TwitterFactory facrory=new TwitterFactory(configuration );
				Twitter twitter2=facrory.getInstance(accessToken);
				accessToken=twitter2.getOAuthAccessToken();
				
				String nombre="";
				// A failed name lookup is ignored, so the session is still written with an empty
				// display name.
				try{
					ResponseList<User> users=twitter2.lookupUsers(new long[]{twitter.getId()});
					nombre=users.get(0).getName();
				}catch(Exception errgetProfilePicture){
					
				}
				// Runs only when every earlier step succeeded, so a failure leaves the stored
				// session untouched.
				TwitterSessionStore.write(new String[]{accessToken.getToken(),accessToken.getTokenSecret()},
						nombre,
						mContext.getApplicationContext());						
			}catch(Exception err){
				e=err;
				Log.d("fallotweet",e.toString());
			}
			return e;
        }
    	@Override
		protected void onPostExecute(final Exception e) {	
			updatefromAsync(e);
		}
		
		/**
		 * On success it closes the login dialog and shows the sent toast directly. On failure it
		 * always closes the dialog, and only a TwitterException with that exact exception code
		 * gets the duplicate text; anything else gets the generic failure text.
		 */
		private void updatefromAsync(Exception e) {
			if(e==null){
				if(loginDialog!=null) loginDialog.dismiss();
				
				loginDialog = null;
				ShowCompleteDialog();
			}else{
					TwitterException eplus=(e instanceof TwitterException)?(TwitterException)e:null;
					if(eplus==null||!eplus.getExceptionCode().equals("b2b52c28-1c67fec4")){
							Log.d("twittwerException",e.hashCode()+" "+(eplus!=null?eplus.getExceptionCode():e.toString()));
							if(loginDialog!=null) loginDialog.dismiss();
							loginDialog=null;
							tweetErrorString=mContext.getApplicationContext().getResources().getText(R.string.falloEnvioTwitter).toString();
							mHandler.post(showErrorDialog);
					}else{
						if(loginDialog!=null) loginDialog.dismiss();
						loginDialog=null;
						tweetErrorString=mContext.getApplicationContext().getResources().getText(R.string.falloEnvioTwitterDuplicado).toString();
						mHandler.post(showErrorDialog);
					}
			}
		}
    }
    
    /**
     * Shows at most one login dialog at a time. Accept does not close it: it stays open until
     * loginOnTwitterTask finishes and closes it on either outcome.
     */
    public void showCustomLoginDialog(){
    	if (loginDialog == null){
			loginDialog = new Dialog(mContext, R.style.BlackDialog);			
			loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loginDialog.setContentView(R.layout.options_activity_login_twitter_dialog);
			
			final QuizEngineEditText userEditText=(QuizEngineEditText)loginDialog.findViewById(R.id.login_twitter_user_editText);	
			userEditText.setHint(mContext.getApplicationContext().getResources().getString(R.string.alert_placeholder_user));
			
			final QuizEngineEditText passwordEditText=(QuizEngineEditText)loginDialog.findViewById(R.id.login_twitter_password_editText);	
			passwordEditText.setHint(mContext.getApplicationContext().getResources().getString(R.string.alert_placeholder_password));
			
			Button cancelErrorButton=(Button) loginDialog.findViewById(R.id.login_twitter_cancel_button);
			cancelErrorButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){			
					loginDialog.dismiss();
					loginDialog = null;
				}			
			});
			
			Button acceptButton=(Button) loginDialog.findViewById(R.id.login_twitter_accept_button);
			acceptButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){			
					// These are the QuizEngineEditText getText calls, which return String values,
					// passed as typed.
					String user=userEditText.getText();
					String password=passwordEditText.getText();
					loginOnTwitter(user,password);
				}			
			});
			loginDialog.show();
		}
    }
    
    public void loginOnTwitter(String user,String password){
    	loginOnTwitterTask log=new loginOnTwitterTask(user,password);
    	log.execute();
    }
    
    /**
     * Draws the logo onto a white ARGB_8888 canvas of the same size, so transparent pixels come
     * out white, and returns it as PNG bytes. Both bitmaps are recycled before returning, so the
     * caller only gets the byte array.
     */
    public byte[] parseResourceDrawableToByteArray(int imageId){
		Bitmap logoBitmap=BitmapFactory.decodeResource(mContext.getApplicationContext().getResources(),imageId);
		Bitmap logoBitmapWithBackground=Bitmap.createBitmap(logoBitmap.getWidth(), logoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(logoBitmapWithBackground);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(logoBitmap, 0, 0, null);
    	ByteArrayOutputStream bs = new ByteArrayOutputStream();
    	logoBitmapWithBackground.compress(Bitmap.CompressFormat.PNG, 95, bs);
    	byte[] ba = bs.toByteArray();
    	if (logoBitmap != null) {
    		logoBitmap.recycle();
    	}
    	if (logoBitmapWithBackground != null)
    		logoBitmapWithBackground.recycle(); 
    	return ba;
    }
}
