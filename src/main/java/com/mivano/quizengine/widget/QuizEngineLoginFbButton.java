/*
 * Shares the player's score on Facebook, logging in first when needed. A click checks
 * connectivity: with a valid session it posts the share dialog; otherwise it registers a
 * SessionListener with SessionEvents and starts authorize, and LoginDialogListener reports the
 * outcome back through SessionEvents. On login success the listener fetches the user's name,
 * stores the session and opens the share dialog, whose accept button posts the score to the user's
 * feed. AsyncFacebookRunner callbacks arrive off the UI thread, so dialog work is posted through
 * mHandler. init must run before any click, because it supplies the activity, the Facebook object
 * and that handler.
 */
package com.mivano.quizengine.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.mivano.quizengine.R;
import com.mivano.quizengine.facebook.BaseRequestListener;
import com.mivano.quizengine.facebook.FacebookSessionStore;
import com.mivano.quizengine.facebook.SessionEvents;
import com.mivano.quizengine.facebook.SessionEvents.AuthListener;
import com.mivano.quizengine.facebook.SessionEvents.LogoutListener;
import com.mivano.quizengine.progress.ProgressHelper;
import com.mivano.quizengine.provider.LevelsProviderHelper;
import com.mivano.quizengine.utils.NetChecker;
import com.dd.plist.NSDictionary;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class QuizEngineLoginFbButton extends QuizEngineButton{

    /**
     * Facebook client whose session is checked on each click and which every AsyncFacebookRunner
     * here wraps; it is set only by init.
     */
    private Facebook mFb;
    /**
     * Created in init, so it posts to the thread that called init. Each Runnable below runs
     * through it, so dialogs change in the order the posts were made.
     */
    private Handler mHandler;
    private Activity mActivity;
    /**
     * Last send failure. It is set before showErrorDialog is posted, so ShowErrorDialog can read
     * its error code.
     */
    private FacebookError fbError;
    private AsyncFacebookRunner mAsyncRunner;
    /**
     * The single share dialog. Null means none is open, which is the only case in which
     * showSendScoreDialog builds one.
     */
    private Dialog sendScoreDialog;
    private String[] mPermissions;
    /**
     * One shared instance, so each add in registerListeners is matched by a remove of the same
     * object in removeListeners.
     */
    private SessionListener mSessionListener = new SessionListener();
    private ProgressDialog sendingDialog;
    /**
     * Progress dialog shared by showLoginDialog and showSendingDialog. Each call replaces the
     * reference, so only the most recent one can be dismissed through this field.
     */
    ProgressDialog authenticatingInFacebookDialog;
    private NSDictionary mProfileData;
    private static final String TAG = "LoginFbButton";

    /*
     *  Runnable
     *  Activar el dialogo de opcion.
     */
    final Runnable showScoreDialog = new Runnable() {

        @Override
        public void run() {
            showSendScoreDialog();
        }
    };

    /**
     * Posted only after fbError has been set, because ShowErrorDialog reads its code to pick the
     * message.
     */
    final Runnable showErrorDialog = new Runnable() { 

        @Override
        public void run() {
            ShowErrorDialog();
        }
    };
    
    /**
     * Posted after a successful feed post, queued behind closeSendDialogs so the progress and
     * share dialogs close first.
     */
    final Runnable showCompleteDialog = new Runnable() { 

        @Override
        public void run() {
            ShowCompleteDialog();
        }
    };

    /**
     * Closes the share dialog and the progress dialog on the UI thread.
     */
    private final Runnable closeSendDialogs = new Runnable() {
        public void run() {
            if (sendScoreDialog != null) {
                sendScoreDialog.dismiss();
                // Clearing the field lets the next showSendScoreDialog build a new dialog instead
                // of returning early.
                sendScoreDialog = null;
            }
            authenticatingInFacebookDialog.dismiss();
        }
    };

    /**
     * Lets session callbacks drop the listeners on the handler thread after the current callback
     * has returned.
     */
    private final Runnable removeListenersRunnable = new Runnable() {
        public void run() {
            removeListeners();
        }
    };
    
    public QuizEngineLoginFbButton(Context context) {
        super(context);
    }

    public QuizEngineLoginFbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuizEngineLoginFbButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Convenience overload that asks for no extra permissions by passing an empty array.
     */
    public void init(Activity activity, Facebook fb, NSDictionary profileData){
        init(activity, fb, new String[0], profileData);
    }

    /**
     * Must be called before the button is clicked, since the click listener, the handler and every
     * Facebook call depend on the fields set here.
     */
    public void init(Activity activity, Facebook fb, String[] permissions, NSDictionary profileData){
        this.mActivity = activity;
        this.mFb = fb;
        this.mPermissions = permissions;
        this.mHandler = new Handler();
        this.mProfileData = profileData;
        this.setOnClickListener(new ButtonOnClickListener());
    }

    /**
     * Subscribes the shared listener to login and logout events. It is called before authorize and
     * before logout so that their outcomes reach SessionListener.
     */
    public void registerListeners(){

        SessionEvents.addAuthListener(mSessionListener);
        SessionEvents.addLogoutListener(mSessionListener);

    }

    /**
     * Counterpart of registerListeners. It runs once a login or logout cycle has ended, so later
     * SessionEvents are not handled by this button.
     */
    public void removeListeners(){

        SessionEvents.removeAuthListener(mSessionListener);
        SessionEvents.removeLogoutListener(mSessionListener);

    }

    private final class ButtonOnClickListener implements OnClickListener{
        @Override
        public void onClick(View arg0) {
            // When offline, only a toast is shown; no session or dialog work starts.
            if (NetChecker.isOnline()) {        		
                if(mFb.isSessionValid()){
                    /**
                     * If the session is valid and then just show the show score dialog to publish
                     * in Fb
                     */
                    mHandler.post(showScoreDialog);
                }else{
                    /**
                     * If the session is invalid first registers the listeners and open a new
                     * facebook session.
                     */
                    registerListeners(); 

                    // The outcome comes back through LoginDialogListener, which turns it into a
                    // SessionEvents login success or error.
                    mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
                }
                
            } else {
                Toast toast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                toast.show();
            }
        }      
    }
    /**
     * Listener of facebook request login complete
     */
    private final class LoginDialogListener implements DialogListener{
        public void onComplete(Bundle values){
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            // A cancel is reported as a login error, so SessionListener.onAuthFail handles it like
            // any other failure.
            SessionEvents.onLoginError("Action Canceled");
        }
    }


    /**
     * Handles SessionEvents while registered. Login success leads to the share dialog, and logout
     * clears the stored session and any open share dialog.
     */
    private class SessionListener implements AuthListener, LogoutListener {

        public void onAuthSucceed() {

            Log.d(TAG, "onAauthSucceed");

            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
            // Fetches the logged-in user's profile; only its name field is used.
            asyncRunner.request("me", new RequestListener() {
                @Override
                public void onMalformedURLException(MalformedURLException e,
                        final Object state) {
                }

                @Override
                public void onIOException(IOException e, final Object state) {
                }

                @Override
                public void onFileNotFoundException(FileNotFoundException e,
                        final Object state) {
                }

                @Override
                public void onFacebookError(FacebookError e, final Object state) {


                }

                @Override
                public void onComplete(final String requestString, final Object state) {
                    if(authenticatingInFacebookDialog != null){
                        authenticatingInFacebookDialog.dismiss();
                        authenticatingInFacebookDialog = null;
                    }
                    
                    try {
                        // Listeners are dropped before parsing, so the auth cycle ends even if the
                        // parsing below throws.
                        removeListeners();
                        Log.d(TAG, "onComplete");
                        JSONObject json = Util.parseJson(requestString);

                        String nombre = json.getString("name");
                        // The name is saved and the session reloaded from the store, so
                        // showSendScoreDialog can show it through getUserName.
                        FacebookSessionStore.save(mFb, nombre, getContext());
                        FacebookSessionStore.restore(mFb, mActivity.getApplicationContext());
                        // Posted because this callback runs on the runner's thread. If parseJson
                        // or getString throws, the catch blocks only log, and the share dialog is
                        // not posted.
                        mHandler.post(showScoreDialog);
                    } catch (FacebookError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        //If there is any error to try to get the user name
                    }
                }
            });
        }

        public void onAuthFail(String error) {

            // Dismisses the dialog and drops the listeners. The field keeps its reference.
            mHandler.post(removeListenersRunnable);
            if(authenticatingInFacebookDialog != null){
            	authenticatingInFacebookDialog.dismiss();
            }
            
        }

        public void onLogoutBegin() {
        }

        public void onLogoutFinish() {

            // Wipes the saved session and user name before closing the share dialog and dropping
            // the listeners.
            FacebookSessionStore.clear(getContext());
            if (sendScoreDialog != null) {
                sendScoreDialog.dismiss();
                sendScoreDialog = null;
            }
            mHandler.post(removeListenersRunnable);
        }
    }

    /**
     * Receives the result of the logout started from the share dialog's logout button.
     */
    private class LogoutRequestListener extends BaseRequestListener {
        public void onComplete(String response, final Object state) {
            // callback should be run in the original thread, 
            // not the background thread
            mHandler.post(new Runnable() {
                public void run() {
                    SessionEvents.onLogoutFinish();
                }
            });
        }
    }
    public final void showLoginDialog(){

        // Builds and shows a new indeterminate progress dialog and overwrites
        // authenticatingInFacebookDialog.
        authenticatingInFacebookDialog = new ProgressDialog(mActivity); 
        authenticatingInFacebookDialog.setIndeterminate(true); 
        authenticatingInFacebookDialog.setMessage(mActivity.getText(R.string.authenticando_en_facebook));
        authenticatingInFacebookDialog.show();
    }
    
    /**
     * Shows a progress dialog while the score is send to facebook.
     */
    public final void showSendingDialog() {

        // Uses the same field and message as showLoginDialog, so closeSendDialogs dismisses
        // whichever of the two was created last.
        authenticatingInFacebookDialog = new ProgressDialog(mActivity); 
        authenticatingInFacebookDialog.setIndeterminate(true); 
        authenticatingInFacebookDialog.setMessage(mActivity.getText(R.string.authenticando_en_facebook));
        authenticatingInFacebookDialog.show();
    }

    /**
     * Shows the dialog to prepare the score we will send.
     */
    public void showSendScoreDialog() {

        // Does nothing if a share dialog already exists, so repeated posts of showScoreDialog do
        // not stack dialogs.
        if (sendScoreDialog == null) {
            sendScoreDialog = new Dialog(getContext(), R.style.Dialog);

            sendScoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sendScoreDialog.setContentView(R.layout.options_activity_share_score_facebook_dialog);
            
            sendScoreDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            // Stays empty unless the session is valid, so the user label is blank for an expired
            // session.
            String facebookUser = "";
            
            if(mFb.isSessionValid()){
            	Log.d(TAG, "isSessionValid");
                facebookUser = FacebookSessionStore.getUserName(mActivity);
            } else {
            	Log.d(TAG, "No isSessionValid");
            }
            
            
            Button logOutButton = (Button) sendScoreDialog.findViewById(R.id.share_score_facebook_logout_button);
            logOutButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionEvents.onLogoutBegin();
                    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
                    asyncRunner.logout(getContext(), new LogoutRequestListener());
                    // Registration happens after onLogoutBegin has fired, so only the finish
                    // event, posted by LogoutRequestListener, reaches SessionListener.
                    registerListeners();
                    
                }
            });

            Button cancelErrorButton = (Button) sendScoreDialog.findViewById(R.id.share_score_facebook_cancel_button);
            cancelErrorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendScoreDialog.dismiss();
                    // Clearing the field lets the next share request build a fresh dialog.
                    sendScoreDialog = null;
                }
            });

            Button acceptButton = (Button) sendScoreDialog.findViewById(R.id.share_score_facebook_accept_button);
            acceptButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Profile score, total hits and the game's question count are sent as strings.
                    // The hits become sendScore's questions argument.
                    String score = String.valueOf(ProgressHelper.getProfileScore(mProfileData));
                    String totalHits = String.valueOf(ProgressHelper.getProfileTotalHits(mProfileData));
                    String totalQuestions = String.valueOf(LevelsProviderHelper.getGameQuestionNumber(mActivity.getContentResolver()));
                    sendScore(score, totalHits, totalQuestions);
                }
            });

            CustomFontTextView userText = (CustomFontTextView)sendScoreDialog.findViewById(R.id.share_score_facebook_facebook_user_text);
            userText.setText(facebookUser);
            sendScoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field only while it still points at this dialog. After the cancel
                    // button has already nulled it, the comparison fails and nothing changes.
                    if (sendScoreDialog == dialog) {
                        sendScoreDialog = null;
                    }
                }
            });

            sendScoreDialog.show();
        }

    }

    private void postSendFailure(Exception e) {
        // Wraps a transport exception as a FacebookError with code 0. For example, an IOException
        // gives code 0, not 503, so ShowErrorDialog shows the generic failure text.
        fbError = new FacebookError(e.getMessage(), null, 0);
        mHandler.post(closeSendDialogs);
        mHandler.post(showErrorDialog);
    }

    /**
     * The message is formatted with questions, total_questions and score in that order. For
     * example, score "120", questions "7" and total_questions "10" fill the format with 7, 10 and
     * 120.
     */
    public void sendScore(String score, String questions, String total_questions){
    	// Restore session
        FacebookSessionStore.restore(mFb, mActivity.getBaseContext());
        Bundle params = new Bundle();
        params.putString("message", String.format(getResources().getString(R.string.facebook_score_publish_content),questions, total_questions, score));
        params.putString("link", getResources().getString(R.string.facebook_manager_fb_status_link));
        params.putString("description", getResources().getString(R.string.facebook_manager_fb_status_description));

        // When offline, no progress dialog is shown and nothing is posted; only a toast appears.
        if (NetChecker.isOnline()) {
        	
        	showSendingDialog();

            mAsyncRunner = new AsyncFacebookRunner(mFb);
            // POSTs the message, link and description to the user's feed. The button itself is
            // passed as the request state, which these callbacks do not read.
            mAsyncRunner.request("me/feed", params,
                    "POST", new RequestListener() {

                        public void onComplete(String response, final Object state) {
                            Log.d(TAG,response);
                            // Both dialogs are closed on the UI thread before the result dialog is shown.
                            mHandler.post(closeSendDialogs);
                            
                            mHandler.post(showCompleteDialog);
                        }

                        public void onFacebookError(FacebookError e, final Object state) {
                            e.printStackTrace();
                            Log.d("Facebook Error", e.getErrorType());
                            // Stored before posting, so ShowErrorDialog, which runs after
                            // closeSendDialogs in the queue, sees this error's code.
                            fbError = e;
                            mHandler.post(closeSendDialogs);
                            
                            mHandler.post(showErrorDialog);
                            
                            
                        }

                        public void onFileNotFoundException(FileNotFoundException e, final Object state) { postSendFailure(e); }
                        public void onIOException(IOException e, final Object state) { postSendFailure(e); }
                        public void onMalformedURLException(MalformedURLException e, final Object state) { postSendFailure(e); }

                    },this
                    );
        } else {
            Toast toast = Toast.makeText(mActivity.getApplicationContext(), mActivity.getApplicationContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT);

            toast.show();

        }
    }

    public void ShowCompleteDialog() {
        // Reuses the error-profile layout but fills it with the status-updated title and text.
        final Dialog errorDialog = new Dialog(getContext(), R.style.Dialog);

        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
        errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button cancelErrorButton = (Button) errorDialog.findViewById(R.id.error_profile_cancel_button);
        cancelErrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });                
        
        CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog
        .findViewById(R.id.error_profile_subtitle);

        CustomFontTextView errorTitle = (CustomFontTextView) errorDialog
        .findViewById(R.id.error_profile_title);

        String error_string = getResources().getString(R.string.facebook_manager_fb_status_updated_text);


        errorSubTitle.setText(error_string);

        String error_title_string = getResources().getString(R.string.facebook_manager_fb_status_updated_title);

        errorTitle.setText(error_title_string);

        errorDialog.show();
    }

    public void ShowErrorDialog() {
        final Dialog errorDialog = new Dialog(getContext(), R.style.Dialog);

        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        errorDialog.setContentView(R.layout.options_activity_error_profile_dialog);
        errorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button cancelErrorButton = (Button) errorDialog.findViewById(R.id.error_profile_cancel_button);
        cancelErrorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });                
        
        CustomFontTextView errorSubTitle = (CustomFontTextView) errorDialog
        .findViewById(R.id.error_profile_subtitle);

        CustomFontTextView errorTitle = (CustomFontTextView) errorDialog
        .findViewById(R.id.error_profile_title);

        String error_string = "";
        // Code 503 selects a separate message. Any other code, including the 0 set by
        // postSendFailure, selects the generic failure text.
        if(fbError.getErrorCode() == 503){
        	error_string = getResources().getString(R.string.falloEnvioFacebookMaximo);
        } else {
        	error_string = getResources().getString(R.string.falloEnvioFacebook);
        }

        errorSubTitle.setText(error_string);

        String error_title_string = getResources().getString(R.string.facebook_error_title);

        errorTitle.setText(error_title_string);

        errorDialog.show();
    }
}
